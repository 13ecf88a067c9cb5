/*
 * Holds the state of the character creation flow behind MainPanel's cursor. Two flags move it from
 * the top menu to the registration screen once a name is accepted, then to class selection, then
 * back to the top menu. Space goes through setSpace, and arrow moves go through dxMove and dyMove,
 * which turn the step into the cursor's new coordinate. draw and dbg add fixed labels and debug
 * lines to the panel.
 */
import java.awt.Graphics;

public class Menu implements Common {

    private static final String[] STATUS = {"STR", "VIT", "WIS", "INT", "SPD", "LUK"};

    private MainPanel panel;
    private Chara chara;
    /**
     * flag_NewRegist is set once a name is accepted, and flag_SelectChara once the class list is
     * entered; selectMenu clears both.
     */
    private boolean flag_NewRegist, flag_SelectChara;

    public Menu(MainPanel panel, Chara chara) {
        this.panel = panel;
        this.chara = chara;
    }

    /**
     * Back to the top menu: menu.dat is reloaded and both flags are cleared.
     */
    public void selectMenu() {
        panel.loadMenu("/menu/menu.dat");
        flag_NewRegist = flag_SelectChara = false;
    }

    public boolean getNewRegist() {
        return flag_NewRegist;
    }

    /**
     * Returns the cursor's new y. In class selection the row under the cursor is passed to
     * entryChara, the top menu is reloaded and y goes back to 50. In registration the class list
     * opens only when isBonus and isChara are both true; otherwise y stays dy and nothing changes.
     */
    public int setSpace(int dy) {
        if (flag_SelectChara) {
            chara.entryChara(dy);
            selectMenu();
            return 50;
        }
        if (flag_NewRegist) {
            if (chara.isBonus() && chara.isChara()) {
                flag_SelectChara = true;
                return 50;
            }
            return dy;
        }
        // 新規登録
        chara.getName();
        if (chara.isName()) {
            panel.loadMenu("/menu/regist.dat");
            flag_NewRegist = true;
            return 50;
        }
        return dy;
    }

    /**
     * The class list is drawn at x 232, so the cursor moves there in class selection and sits at x
     * 50 otherwise.
     */
    public int dxMove(int dx) {
        if (flag_SelectChara) {
            return 232;
        }
        return 50;
    }

    public int dyMove(int dy) {
        // Rows are 16 px apart from y 50, so an 8-row menu gives bottom 50 + 16 * 7 = 162, and a
        // 1-row menu pins y to 50.
        int bottom = 50 + 16 * (panel.getMenuSize() - 1);
        if (dy < 50) {
            return 50;
        }
        if (dy > bottom) {
            return bottom;
        }
        return dy;
    }

    public int setRect(int height) {
        // The height argument is not read. The box is 16 px per row plus 11, but never under 107:
        // 6 rows give 107 and 8 rows give 139.
        return Math.max(107, 16 * panel.getMenuSize() + 11);
    }

    /**
     * The name label sits at y 194, and the six stat labels run from y 242 to 322 in 16 px steps.
     */
    public void draw(Graphics g) {
        g.drawString("名前", 50, 194);
        for (int j = 0; j < STATUS.length; j++) {
            g.drawString(STATUS[j], 50, 242 + 16 * j);
        }
    }

    /**
     * Debug lines are stacked from (482, 48), 16 px apart, in list order.
     */
    public void dbgdraw(Graphics g) {
        for (int dbg = 0; dbg < panel.debugMenu.size(); dbg++) {
            g.drawString(panel.debugMenu.get(dbg).toString(), 482, 48 + 16 * dbg);
        }
    }

    /**
     * debugMenu is emptied first, so each call leaves exactly these two lines in it.
     */
    public void dbg() {
        panel.debugMenu.clear();
        panel.debugMenu.add("flag_NewRegist=" + flag_NewRegist);
        panel.debugMenu.add("flag_SelectChara=" + flag_SelectChara);
    }
}
