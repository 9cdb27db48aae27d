/*
 * Holds a static table of catalog rows, each four strings; rows priced "0" reuse the product code
 * of a priced row, so a product code alone does not pick out one row.
 */
package com.calvora;

public class GameCatalog {

    /**
     * index, price, name, product code
     *               0     1      2            3
     */
    public final static String[][] games = {
       {"51170001", "90", "星辰俄羅斯方塊經典版", "uwan_tetra_classic"},
       {"51170002", "70", "魔法汽泡EX對戰版", "magic_puyo"},
       {"51170003", "90", "正宗三國16張麻將-決戰赤壁", "3_kingdom_mahjong"},
       {"51170004", "90", "全民對戰大老二2", "everybodys_big2II"},

       {"51170005", "0", "正宗三國16張麻將試玩版", "3_kingdom_mahjong"},
       {"51170006", "0", "全民對戰大老二2代試玩版", "everybodys_big2II"},
       {"51170007", "0", "星辰俄羅斯方塊經典試玩版", "uwan_tetra_classic"},

       {"51170015", "90", "雷電無雙2", "lightning_fighter_2"},
    };
}
