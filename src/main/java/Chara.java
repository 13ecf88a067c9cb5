/*
 * Runs the state of a character-creation screen: six stats read from a resource file, a bonus pool
 * that raising stats spends, a typed name, and which of eight classes the current stats allow. The
 * cursor row dy picks either a stat (selectPlus, selectMinus) or a class (entryChara). Each stat
 * change rewrites Param, copies the value into the STR..LUK fields through setStatus, and then
 * recomputes class eligibility in selectChara. getName must succeed before any stat change,
 * because it is what first fills strBonus, and the bonus arithmetic parses that string with
 * Integer.parseInt.
 */
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class Chara implements Common {

    private Menu menu;
    /**
     * Text values, with the stats at indexes 0 to 5 and the bonus pool at index 7; they are parsed
     * on every change and written back as strings.
     */
    private ArrayList Param = new ArrayList();
    /**
     * Copy of Param taken right after loading. It sets the floor for minusStatus and the starting
     * bonus for getName, and statusReset restores Param from it.
     */
    private ArrayList defaultParam = new ArrayList();
    /**
     * Class names from /menu/charas.dat, in the same order as the eight class flags and the
     * entryChara rows. The list is filled only when plusStatus raises a stat to 12 or more.
     */
    private ArrayList Charas = new ArrayList();
    private String strParam, strBonus;
    private Random rand = new Random();
    private int point, defaultPoint, bonusPoint, list;

    private String inputName;
    private boolean flag_Bonus, flag_Status, flag_isName, flag_Charas;
    /**
     * Eligibility flags, all rewritten by each selectChara call.
     */
    private boolean Soldier, Priest, Wizard, Thief, Samurai, Lord, Ninja, Demon;

    /**
     * Numeric copies of Param 0 to 5, set only through setStatus. They start at 0 rather than at
     * the file values, so no class unlocks until a stat has been changed.
     */
    private int STR, VIT, WIS, INT, SPD, LUK;

    public Chara(String filename, Menu menu) {
        this.menu = menu;
        loadParam(filename);
        defaultParam.addAll(Param);
    }

    /**
     * Keeps the first whitespace-separated token of each line, so anything after it is dropped.
     * The path /menu/charas.dat fills Charas and any other path fills Param, and the target list
     * is cleared first so a reload replaces instead of appending. A line holding only whitespace
     * has no token, so nextToken throws NoSuchElementException, which the IOException handler does
     * not catch.
     */
    public void loadParam(String paramfile) {
        if (paramfile.equals("/menu/charas.dat")) {
            Charas.clear();
        } else {
            Param.clear();
        }

        try {
            BufferedReader br = new BufferedReader
                (new InputStreamReader(getClass().getResourceAsStream(paramfile)));
            String line;
            
            while((line = br.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line);
                
                // Checked before nextToken because an empty line has no token; the empty string
                // keeps later indexes aligned with the file's lines.
                if (line.length() == 0) {
                    if (paramfile.equals("/menu/charas.dat")) {
                        Charas.add("");
                    } else {
                        Param.add("");
                    }
                    continue;
                }
                if (paramfile.equals("/menu/charas.dat")) {
                    Charas.add(st.nextToken());
                } else {
                    Param.add(st.nextToken());
                }
            }
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Raises one stat and charges one bonus point. Example: stat "10" and bonus "3" give point 11;
     * minusBonus lowers the bonus to 2 and Param[list] becomes "11". An old value of 18 gives 19,
     * which is held at 18. Results from 12 to 18 load the class names, since classes unlock from
     * 12.
     */
    public void plusStatus(int list) {
        strParam = Param.get(list).toString();
        point = Integer.parseInt(strParam) + 1;
        // Tested first, so an empty pool blocks any raise, even one below 18.
        if (flag_Bonus) {
            point = Integer.parseInt(strParam);
        } else if (point > 18) {
            point = 18;
        } else if (point >= 12) {
            this.list = list;
            loadParam("/menu/charas.dat");
        }
        // strParam still holds the old value here, so minusBonus charges nothing for a stat that
        // was already at 18.
        minusBonus(list);
        strParam = Integer.toString(point);
        Param.set(list, strParam);
        setStatus(list);
        selectChara();
    }

    /**
     * Lowers one stat and refunds a point, but never below the loaded value. Example: default 8
     * and current "9" give point 8, which is not below 8, so plusBonus refunds one point. At "8"
     * the step would give 7, so 8 is kept and nothing is refunded.
     */
    public void minusStatus(int list) {
        strParam = Param.get(list).toString();
        point = Integer.parseInt(strParam) - 1;
        String defParam = defaultParam.get(list).toString();
        defaultPoint = Integer.parseInt(defParam);

        if (point < defaultPoint) {
            point = Integer.parseInt(strParam);
        } else {
            plusBonus();
        }
        strParam = Integer.toString(point);
        Param.set(list, strParam);
        setStatus(list);
        selectChara();
    }

    /**
     * Takes one point from strBonus and stores the result in Param[7]. Reaching 0 sets flag_Bonus,
     * which makes plusStatus leave stats unchanged. Example: bonus "1" becomes 0 and sets the
     * flag; a later call computes -1 and is clamped back to 0.
     */
    public void minusBonus(int list) {
        bonusPoint = Integer.parseInt(strBonus) - 1;
        if (Integer.parseInt(strParam) >= 18) {
            bonusPoint = Integer.parseInt(strBonus);
            System.out.println("Check");
        } else if (bonusPoint <= 0) {
            bonusPoint = 0;
            flag_Bonus = true;
        }
        setBonus();
    }

    /**
     * Gives one point back to the pool; any nonzero result clears flag_Bonus so raises work again.
     */
    public void plusBonus() {
        bonusPoint = Integer.parseInt(strBonus) + 1;
        if (bonusPoint != 0) {
            flag_Bonus = false;
            flag_Status = false;
        }
        setBonus();
    }

    public boolean isBonus() {
        return flag_Bonus;
    }

    /**
     * Rows dy 50, 66, 82, 98, 114 and 130 are 16 apart, matching the rows where draw shows Param.
     * They select stat indexes 0 to 5; any other dy does nothing.
     */
    public void selectPlus(int dy) {
        if (dy == 50) {
            plusStatus(0);
        }
        if (dy == 66) {
            plusStatus(1);
        }
        if (dy == 82) {
            plusStatus(2);
        }
        if (dy == 98) {
            plusStatus(3);
        }
        if (dy == 114) {
            plusStatus(4);
        }
        if (dy == 130) {
            plusStatus(5);
        }
    }

    /**
     * Same row-to-index mapping as selectPlus, but lowers the stat.
     */
    public void selectMinus(int dy) {
        if (dy == 50) {
            minusStatus(0);
        }
        if (dy == 66) {
            minusStatus(1);
        }
        if (dy == 82) {
            minusStatus(2);
        }
        if (dy == 98) {
            minusStatus(3);
        }
        if (dy == 114) {
            minusStatus(4);
        }
        if (dy == 130) {
            minusStatus(5);
        }
    }

    /**
     * Index 0 to 5 maps to STR, VIT, WIS, INT, SPD, LUK, the fields that selectChara tests; any
     * other index is ignored.
     */
    public void setStatus(int list) {
        switch(list) {
        case 0:
            STR = point;
            break;
        case 1:
            VIT = point;
            break;
        case 2:
            WIS = point;
            break;
        case 3:
            INT = point;
            break;
        case 4:
            SPD = point;
            break;
        case 5:
            LUK = point;
            break;
        default:
            break;
        }
    }

    /**
     * Keeps strBonus, bonusPoint and Param[7] equal after each bonus change.
     */
    public void setBonus() {
        strBonus = Integer.toString(bonusPoint);
        Param.set(7, strBonus);
    }

    /**
     * A cancelled dialog (null), an empty entry, or one starting with an ASCII or ideographic
     * space leaves flag_isName false and nothing else changed. Otherwise the name is cut to its
     * first five characters and a fresh bonus pool is rolled.
     */
    public void getName() {
        inputName = JOptionPane.showInputDialog(null, "名前を5文字以内で入力してください");
        if (inputName == null) {
            flag_isName = false;
        } else if (inputName.length() == 0 || inputName.startsWith(" ") ||
          inputName.startsWith("\u3000")) {
            flag_isName = false;
        } else {
            if (inputName.length() > 5) {
                inputName = inputName.substring(0, 5);
            }
            // Starts from the loaded bonus, so repeated names do not pile up earlier rolls.
            Param.set(7, defaultParam.get(7));
            strBonus = Param.get(7).toString();
            bonusPoint = Integer.parseInt(strBonus);
            // nextDouble is always below 1.0, so this branch runs every time. The cast truncates,
            // which adds 0 to 4; for example, a default of 5 gives 5 to 9.
            if(rand.nextDouble() < 1.0) {
                bonusPoint = (int)(bonusPoint + Math.random() * 5);
            }
            // With about 15% chance another 0 to 19 is added, so the pool can reach the default
            // plus 23.
            if(rand.nextDouble() < 0.15) {
                bonusPoint = (int)(bonusPoint + Math.random() * 20);
            }
            setBonus();
            flag_isName = true;
        }
    }

    public boolean isName() {
        return flag_isName;
    }

    /**
     * Each flag is set true or false on every call, so lowering a stat also takes a class away
     * again. Each threshold compares the numeric fields, never Param.
     */
    public void selectChara() {

        // Soldier
        if (STR >= 12) {
            Soldier = true;
        } else {
            Soldier = false;
        }

        // Priest
        if (WIS >= 12) {
            Priest = true;
        } else {
            Priest = false;
        }

        // Wizard
        if (INT >= 12) {
            Wizard = true;
        } else {
            Wizard = false;
        }

        // Thief
        if (SPD >= 12) {
            Thief = true;
        } else {
            Thief = false;
        }

        // Samurai
        if (STR >= 14 && VIT >= 14 && INT >= 12) {
            Samurai = true;
        } else {
            Samurai = false;
        }

        // Lord
        if (STR >= 14 && VIT >= 14 && WIS >= 12) {
            Lord = true;
        } else {
            Lord = false;
        }

        // Ninja
        if (STR >= 14 && VIT >= 12 && WIS >= 10 && INT >= 10 &&
            SPD >= 14 && LUK >= 14) {
            Ninja = true;
        } else {
            Ninja = false;
        }

        // Demon
        if (STR >= 16 && VIT >= 16 && WIS >= 16 && INT >= 16 &&
            SPD >= 16 && LUK >= 16) {
            Demon = true;
        } else {
            Demon = false;
        }
    }

    /**
     * The result is also stored in flag_Charas for the debug listing.
     */
    public boolean isChara() {
        if (Soldier || Priest || Wizard || Thief || Samurai || Lord || Ninja
            || Demon) {
            flag_Charas = true;
        } else {
            flag_Charas = false;
        }
        return flag_Charas;
    }

    private ArrayList listStatus = new ArrayList();
    private ArrayList entryCHARA = new ArrayList();
    private ArrayList dbgChara = new ArrayList();
    /**
     * Registered characters as single strings; entryChara appends to it and nothing in this class
     * clears it.
     */
    private ArrayList saveCHARA = new ArrayList();

    /**
     * Rows 50 to 162, in steps of 16, pick Soldier through Demon, and an entry is added only if
     * that class flag is set. Parts are joined with no separator. Example: name "Abc" with stats
     * 12, 10, 9, 8, 11, 7 gives "Abc121098117" followed by the class name.
     */
    public void entryChara(int dy) {
        if (dy == 50) {
            if (Soldier) {
                saveCHARA.add(inputName + Param.get(0) + Param.get(1) +
                    Param.get(2) + Param.get(3) + Param.get(4) + Param.get(5) +
                    Charas.get(0));
            }
        } else if (dy == 66) {
            if (Priest) {
                saveCHARA.add(inputName + Param.get(0) + Param.get(1) +
                    Param.get(2) + Param.get(3) + Param.get(4) + Param.get(5) +
                    Charas.get(1));
            }
        } else if (dy == 82) {
            if (Wizard) {
                saveCHARA.add(inputName + Param.get(0) + Param.get(1) +
                    Param.get(2) + Param.get(3) + Param.get(4) + Param.get(5) +
                    Charas.get(2));
            }
        } else if (dy == 98) {
            if (Thief) {
                saveCHARA.add(inputName + Param.get(0) + Param.get(1) +
                    Param.get(2) + Param.get(3) + Param.get(4) + Param.get(5) +
                    Charas.get(3));
            }
        } else if (dy == 114) {
            if (Samurai) {
                saveCHARA.add(inputName + Param.get(0) + Param.get(1) +
                    Param.get(2) + Param.get(3) + Param.get(4) + Param.get(5) +
                    Charas.get(4));
            }
        } else if (dy == 130) {
            if (Lord) {
                saveCHARA.add(inputName + Param.get(0) + Param.get(1) +
                    Param.get(2) + Param.get(3) + Param.get(4) + Param.get(5) +
                    Charas.get(5));
            }
        } else if (dy == 146) {
            if (Ninja) {
                saveCHARA.add(inputName + Param.get(0) + Param.get(1) +
                    Param.get(2) + Param.get(3) + Param.get(4) + Param.get(5) +
                    Charas.get(6));
            }
        } else if (dy == 162) {
            if (Demon) {
                saveCHARA.add(inputName + Param.get(0) + Param.get(1) +
                    Param.get(2) + Param.get(3) + Param.get(4) + Param.get(5) +
                    Charas.get(7));
            }
        }
        // Runs whether or not an entry was added, so any press on this screen starts a new
        // character.
        statusReset();
    }

    /**
     * Restoring Param from defaultParam also restores the bonus slot. inputName and strBonus keep
     * their old values until the next getName.
     */
    public void statusReset() {
        flag_isName = flag_Charas = flag_Bonus = false;
        Demon = Ninja = Lord = Samurai = Thief = Wizard = Priest = Soldier = false;
        Param.clear();
        Param.addAll(defaultParam);
        point = LUK = SPD = INT = WIS = VIT = STR = 0;
    }

    /**
     * Param values go one per 16-pixel row from y 50 at x 150. Class names appear at x 232 on the
     * same rows entryChara reads, so the cursor row lines up with the class it registers.
     */
    public void draw(Graphics g) {
        for (int i = 0; i < Param.size(); i++) {
            g.drawString(Param.get(i).toString(), 150, 50 + 16 * i);
        }
        for (int j = 0; j < Param.size() - 2; j++) {
            g.drawString(Param.get(j).toString(), 150, 242 + 16 * j);
        }
        if (Soldier) {
            g.drawString(Charas.get(0).toString(), 232, 50);
        }
        if (Priest) {
            g.drawString(Charas.get(1).toString(), 232, 66);
        }
        if (Wizard) {
            g.drawString(Charas.get(2).toString(), 232, 82);
        }
        if (Thief) {
            g.drawString(Charas.get(3).toString(), 232, 98);
        }
        if (Samurai) {
            g.drawString(Charas.get(4).toString(), 232, 114);
        }
        if (Lord) {
            g.drawString(Charas.get(5).toString(), 232, 130);
        }
        if (Ninja) {
            g.drawString(Charas.get(6).toString(), 232, 146);
        }
        if (Demon) {
            g.drawString(Charas.get(7).toString(), 232, 162);
        }
        g.drawString(inputName, 100, 194);
    }

    /**
     * The bonus line is drawn inside the listStatus loop, so it shows only after dbg has filled
     * that list.
     */
    public void dbgdraw(Graphics g) {
        for(int dbg = 0; dbg < dbgChara.size(); dbg++) {
            g.drawString(dbgChara.get(dbg).toString(), 482, 144+16*dbg);
        }
        for(int sc = 0; sc < saveCHARA.size(); sc++) {
            g.drawString(saveCHARA.get(sc).toString(), 482, 386+16*sc);
        }
        for(int ls = 0; ls < listStatus.size(); ls++) {
            g.drawString(listStatus.get(ls).toString(), 676, 48+16*ls);
            g.drawString("Bonus="+Param.get(7).toString(), 676, 192);
        }
    }

    /**
     * Rebuilds both debug lists from the current fields; MainPanel calls it just before dbgdraw on
     * every paint.
     */
    public void dbg() {
        // dbgChara
        dbgChara.clear();
        dbgChara.add("flag_Bonus=" + flag_Bonus);
        dbgChara.add("flag_Status=" + flag_Status);
        dbgChara.add("flag_isName=" + flag_isName);
        dbgChara.add("flag_Charas=" + flag_Charas);
        dbgChara.add("");
        dbgChara.add("flag_Soldier=" + Soldier);
        dbgChara.add("flag_Priest=" + Priest);
        dbgChara.add("flag_Wizard=" + Wizard);
        dbgChara.add("flag_Thief=" + Thief);
        dbgChara.add("flag_Samurai=" + Samurai);
        dbgChara.add("flag_Load=" + Lord);
        dbgChara.add("flag_Ninja=" + Ninja);
        dbgChara.add("flag_Demon=" + Demon);
        dbgChara.add("");
        dbgChara.add("保存キャラクター情報");

        // listStatus
        listStatus.clear();
        listStatus.add("各パラメータの状態");
        listStatus.add("STR=" + STR);
        listStatus.add("VIT=" + VIT);
        listStatus.add("WIS=" + WIS);
        listStatus.add("INT=" + INT);
        listStatus.add("SPD=" + SPD);
        listStatus.add("LUK=" + LUK);
        listStatus.add("");
        listStatus.add("point=" + point);
    }
}
