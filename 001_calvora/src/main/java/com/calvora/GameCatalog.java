/*
 * Static table of 21 game entries, each a row of four strings, with no lookup code of its own.
 */
package com.calvora;

public class GameCatalog {
	/**
	 * Column order is a numeric id, a number string, a title and a snake_case key. Rows whose
	 * title ends in the trial mark 試玩版 carry "0" in the second column, and each shares its key
	 * with a full entry, so the key is not unique across rows.
	 */
	public static final String[][] GAMES = {
		{"51170001", "90", "由玩俄羅斯方塊經典版", "uwan_tetra_classic"},
		{"51170002", "70", "魔法汽泡EX對戰版", "magic_puyo"},
		{"51170003", "90", "正宗三國16張麻將-決戰赤壁", "3_kingdom_mahjong"},
		{"51170004", "90", "全民對戰大老二2", "everybodys_big2II"},
		{"51170005", "0", "正宗三國16張麻將試玩版", "3_kingdom_mahjong"},
		{"51170006", "0", "全民對戰大老二2代試玩版", "everybodys_big2II"},
		{"51170007", "0", "由玩俄羅斯方塊經典試玩版", "uwan_tetra_classic"},
		{"51170015", "90", "雷電無雙2", "lightning_fighter_2"},
		{"51170016", "90", "全民打麻將2-制霸全國", "everybodys_mahjong_2"},
		{"51170017", "90", "美少女棋士", "pretty_girls_chess"},
		{"51170018", "90", "超萌美少女PK大老二", "pretty_girls_pk_big2"},
		{"51170019", "0", "美少女棋士試玩版", "pretty_girls_chess"},
		{"51170020", "0", "全民打麻將2試玩版", "everybodys_mahjong_2"},
		{"51170021", "0", "雷電無雙2試玩版", "lightning_fighter_2"},
		{"51170022", "90", "魔球英雄", "magic_ball_hero"},
		{"51170023", "0", "魔球英雄免費試玩版", "magic_ball_hero"},
		{"51170024", "90", "全民暗棋大賽-連吃激戰版", "everybodys_chess_contest"},
		{"51170025", "90", "武裝機娘", "armed_girls"},
		{"51170026", "0", "武裝機娘免費試玩版", "armed_girls"},
		{"51170027", "90", "開運麻將", "lucky_mahjong"},
		{"51170028", "90", "1945空戰英雄", "air_combat_hero_1945"},
	};
}
