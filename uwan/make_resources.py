#!/usr/bin/env python3
"""Writes uwan's placeholder resources into uwan/src/main/resources (they are committed).

Images are blank: one flat colour each, of the size the code reads. Part tables, animations,
polygons and scripts follow Device's and StageScreen's parsers, and everything but the loading
images and the language file goes into the packs that Device.readFiles reads.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "src", "main", "resources")

def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = (b"\0" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

def shorts(*values):
    return struct.pack(">%dh" % len(values), *values)

def part(image, w, h, x=0, y=0, src=(0, 0)):  # image, src x, src y, w, h, transform, x, y
    return shorts(image, src[0], src[1], w, h, 0, x, y)

def ung(*parts):
    return b"".join(parts)

def uif(frames, image, w, h):  # one part a frame
    return shorts(frames, *[1] * frames) + part(image, w, h) * frames

def rang(w, h):  # a rectangle around the centre, in pixels
    return shorts(4, -w // 2, -h // 2, w // 2, -h // 2, w // 2, h // 2, -w // 2, h // 2)

def atk(*rows):  # tick, angle, dx, dy, turn, turn change, speed/100, lead, type, interval, count, aim, extra, extra
    return shorts(len(rows)) + b"".join(shorts(*row) for row in rows)

AIMED = (0, 0, 0, 10, 0, 0, 3, 1, 1, 10, 3, 1, 0, 0)
FAN = (0, 60, 0, 20, 10, 0, 3, 1, 2, 4, 7, 0, 0, 0)
def end(tick): return (tick, 789) + (0,) * 12

MIDI = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", 4) + b"\0\xff\x2f\0"
PLAYER, ENEMY, SHOTS, HUD, BOSS = 5, 6, 7, 8, 9
files = {
    "/5.png": png(240, 320, (0, 200, 255)), "/6.png": png(240, 320, (230, 40, 40)),
    "/7.png": png(240, 320, (255, 220, 0)), "/8.png": png(240, 320, (60, 220, 60)),
    "/translucent60.png": png(240, 320, (0, 0, 0)),
    "/available_bomb.ung": ung(part(HUD, 10, 10)), "/available_life.ung": ung(part(PLAYER, 10, 10)),
    # the tally: the translucent screen, then markers -1..-12 (icons, labels, life, total, prompt)
    "/score.ung": ung(part(13, 240, 320), *[part(-1 - r, 14, 14, 30, 60 + 30 * r) for r in range(4)],
                      part(-5, 14, 14, 30, 180), *[part(-6 - r, 120, 14, 80, 60 + 30 * r) for r in range(4)],
                      part(-10, 120, 14, 80, 180), part(-11, 120, 14, 80, 230), part(-12, 120, 14, 60, 280)),
    "/lock_hit.uif": uif(4, PLAYER, 16, 16), "/bullet.uif": uif(14, PLAYER, 4, 12),
    "/current_spark.uif": uif(4, PLAYER, 8, 8), "/star.uif": uif(4, PLAYER, 8, 8),
    "/hit0.uif": uif(3, SHOTS, 10, 10), "/hit1.uif": uif(3, SHOTS, 10, 10),
    "/fighter_explode.uif": uif(8, SHOTS, 30, 30), "/bomb_expand.uif": uif(8, SHOTS, 120, 120),
    "/bomb_line.uif": uif(8, SHOTS, 240, 20),
    "/stage0.ung": ung(part(0, 300, 320)), "/256.ung": ung(part(ENEMY, 20, 20)),
    "/512.ung": ung(part(ENEMY, 40, 30)), "/512.rang": rang(40, 30), "/256.rang": rang(20, 20),
    "/192.rang": rang(20, 20), "/helicopter0.uif": uif(36, ENEMY, 26, 26),
    "/helicopter1.uif": uif(36, ENEMY, 26, 26), "/832.rang": rang(26, 26),
    "/m1.rang": rang(24, 24), "/gameover.png": png(230, 78, (255, 255, 255)),
    "/number.png": png(60, 18, (255, 255, 255)), "/main.mid": MIDI, "/money.mid": MIDI,
    "/win.mid": MIDI, "/boss.mid": MIDI,
    "/0.png": png(300, 320, (20, 30, 80)), "/9.png": png(240, 320, (200, 0, 200)),
    "/trial.png": png(240, 320, (90, 90, 90)),
}
for name in ("powerL", "powerS", "powerP", "bomb", "blue_jewel", "green_jewel", "red_jewel"):
    files["/%s.uif" % name] = uif(2, HUD, 14, 14)
for i in range(5):
    files["/fighter%d.uif" % i] = uif(2, PLAYER, 22, 24)
for i in range(6):
    files["/enemy_bullet%d.uif" % i] = uif(2, SHOTS, 6, 6)
for n in (128, 136, 137, 192, 198, 256, 512, 640, 704, 705, 706, 768, 769):
    files["/exp%d.uif" % n] = uif(8, SHOTS, 24, 24)
for n in (3200, 3264, 3328, 3392, 3456):
    files["/exp%d.uif" % n] = uif(8, SHOTS, 80, 60)
for n in (192, 194, 196, 198):
    files["/%d.uif" % n] = files["/%d_light.uif" % n] = uif(36, ENEMY, 20, 20)
for n in (128, 131, 132, 133, 136, 137, 140):
    files["/%d.ung" % n] = files["/%d_light.ung" % n] = ung(part(ENEMY, 24, 24))
    files["/%d.atk" % n] = atk(AIMED, end(90))
    files["/%d.rang" % n] = rang(24, 24)
for n in (704, 705, 706):
    files["/%d.ung" % n] = files["/%d_light.ung" % n] = ung(part(ENEMY, 26, 38))
    files["/%d.atk" % n] = atk(AIMED, end(90))
    files["/%d_ruin.uif" % n] = uif(4, ENEMY, 26, 38)
    files["/%d.rang" % n] = rang(26, 38)
for b, n in enumerate((3200, 3264, 3328, 3392, 3456)):
    files["/boss%d0.uif" % b] = files["/boss%d1.uif" % b] = uif(2, BOSS, 80, 60)
    files["/%d.rang" % n] = rang(80, 60)
    for s in range(8):
        files["/%d_%d.atk" % (n, s)] = atk(FAN if s % 2 else AIMED, end(60))
for t in range(6):
    files["/menu/tip%d.png" % t] = png(200, 100, (40, 40, 40))
# stage 0: x on a 176 px layout, y in map pixels from the bottom up, type | item flags
layout = [(88, 9650, 128 | 4096), (40, 9500, 194), (130, 9500, 194), (88, 9350, 256),
          (60, 9200, 512 | 24576), (120, 9050, 704 | 20480), (40, 8950, 832), (130, 8950, 896),
          (88, 8850, 3200)]
files["/enemy_layout0.dat"] = b"".join(struct.pack(">hhh", *e) for e in layout) + bytes([100])

def pack(files):
    """Index resource0.dat and one pack resource2.dat. Each file is a head and a tail part; a
    PNG loses its IEND chunk, and its head's IHDR checksum moves into the index."""
    names, data, checks, sizes, parts = list(files), b"", [], [], []
    for i, name in enumerate(names):
        body, check = files[name], 0
        if name.endswith(".png"):
            body = body[:-12]
            check = struct.unpack(">I", body[29:33])[0]
            head, tail = body[:29] + b"\0\0\0\0" + body[33:37], body[37:]
        else:
            head, tail = body[:1], body[1:]
        parts += [i * 10, len(head), i * 10 + 1, len(tail)]
        data += head + tail
        checks.append(check - (1 << 32) if check >= 1 << 31 else check)
        sizes.append(len(body))
    index = (bytes([1]) + struct.pack(">iii", len(data), 0, len(names) - 1) + struct.pack(">i", len(names))
             + struct.pack(">%di" % len(names), *checks) + struct.pack(">%di" % len(names), *sizes)
             + struct.pack(">%di" % len(parts), *parts)
             + b"".join(struct.pack(">H", len(n.encode())) + n.encode() for n in names))
    return index, data

def language():
    """en.lang.dat: the header, then texts, two info arrays and game names, each with the
    checksum of Device.checksumStrings. The texts are blank placeholders."""
    def checksum(strings):
        s1, s2, s3 = 1, 0, 0
        for text in strings:
            for c, ch in enumerate(text):
                if c == 0 or c % 1999:
                    s1 += (ord(ch) + 1) * 2557; s2 += s1; s3 += s2
        v = ((s3 % 2095081 << 43) + (s2 % 2095081 << 22) + s1 % 2095081) & (1 << 64) - 1
        return struct.pack(">q", v - (1 << 64) if v >> 63 else v)
    def utf(s): return struct.pack(">H", len(s.encode())) + s.encode()
    def array(strings): return struct.pack(">i", len(strings)) + b"".join(map(utf, strings)) + checksum(strings)
    return struct.pack(">i", 1) + utf("") + checksum([""]) + array([""] * 100) + array([""] * 2) + array([""] * 2) + array([])

index, data = pack(files)
direct = {"/resource0.dat": index, "/resource2.dat": data, "/en.lang.dat": language(),
          "/j_loading.png": png(168, 42, (120, 120, 120)), "/j_loading_sc.png": png(78, 90, (200, 200, 200))}
for name, body in direct.items():
    os.makedirs(os.path.dirname(OUT + name), exist_ok=True)
    with open(OUT + name, "wb") as f:
        f.write(body)
