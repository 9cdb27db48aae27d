import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad network SDK's advert screen, which is not rebuilt: a plain grey screen in
 * place of an advert. It calls no network and earns nothing. A key leaves it for the game through
 * the MIDlet's startOriginApp; the right soft key is its exit, through destroyOriginApp.
 */
public class AdvertTorpedoLi extends Canvas {
	private static AdvertTorpedoLi instance;
	private final ExtendTorpedoMidlet midlet;
	private boolean startScreen = true;

	private AdvertTorpedoLi(MIDlet midlet) {
		this.midlet = (ExtendTorpedoMidlet) midlet;
		setFullScreenMode(true);
	}

	public static AdvertTorpedoLi Instance(MIDlet midlet) {
		if (instance == null) {
			instance = new AdvertTorpedoLi(midlet);
		}
		return instance;
	}

	/** True until the advert shown at the start has been left. */
	public boolean isStartScreen() {
		return startScreen;
	}

	protected void paint(Graphics g) {
		g.setColor(0x808080);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	protected void keyPressed(final int keyCode) {
		startScreen = false;
		// the SDK hands back from its own thread, so the MIDlet may wait for the game's screen
		new Thread() {
			public void run() {
				if (keyCode == -7) {
					midlet.destroyOriginApp();
				} else {
					midlet.startOriginApp();
				}
			}
		}.start();
	}
}
