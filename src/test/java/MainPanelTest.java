/*
 * Drives a real MainPanel through its key handlers and reads the screen back by painting into a
 * mocked Graphics. Text and the cursor are found by the coordinates of recorded drawString and
 * drawImage calls. Key taps and the name dialog are followed by sleeps so that the panel's loop
 * and the Swing thread can act before anything is read. The class-rule test skips the panel: it
 * sets Chara's private stat fields by reflection and reads its class flags.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.when;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.mockito.invocation.Invocation;

class MainPanelTest {

    /**
     * These are both Chara's boolean field names read by reflection and the order of the expected
     * class lists in the CsvSource.
     */
    private static final String[] CLASSES =
        {"Soldier", "Priest", "Wizard", "Thief", "Samurai", "Lord", "Ninja", "Demon"};

    /**
     * JUnit makes a new test instance for each test method, so every test starts on a fresh panel
     * at the top menu.
     */
    private MainPanel panel = new MainPanel();

    // A tap between two polls of the 20 ms loop, then time for the loop to act on it.
    private void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Press and release go straight to the listener methods, not through the AWT event
            // queue.
            KeyEvent e = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED);
            panel.keyPressed(e);
            panel.keyReleased(e);
            // 100 ms covers about five 20 ms polls.
            Thread.sleep(100);
        }
    }

    // Space on the top menu, then the name dialog answered: null presses Cancel.
    private void answer(String name) throws Exception {
        press(KeyEvent.VK_SPACE, 1);
        JDialog dialog = null;
        // The dialog appears asynchronously, so it is searched for up to 250 times at 20 ms, about
        // 5 seconds.
        for (int i = 0; dialog == null && i < 250; i++) {
            for (Window w : Window.getWindows()) {
                // Only a showing dialog counts, so windows that are listed but hidden are skipped;
                // if several are showing, the last one found is used.
                if (w instanceof JDialog && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(dialog);
        List<Component> all = new ArrayList<>();
        collect(dialog, all);
        // The text is set and the button clicked on the Swing thread, and invokeAndWait blocks
        // until that is done.
        SwingUtilities.invokeAndWait(() -> {
            List<JButton> buttons = new ArrayList<>();
            for (Component c : all) {
                if (c instanceof JTextField && name != null) {
                    ((JTextField) c).setText(name);
                }
                if (c instanceof JButton) {
                    buttons.add((JButton) c);
                }
            }
            // Relies on the buttons being collected in layout order, with the confirming button
            // first and the cancelling one second.
            buttons.get(name == null ? 1 : 0).doClick();
        });
        // This gives the panel time to handle the answer before the next read.
        Thread.sleep(200);
    }

    private static void collect(Container c, List<Component> all) {
        for (Component k : c.getComponents()) {
            all.add(k);
            if (k instanceof Container) {
                collect((Container) k, all);
            }
        }
    }

    private List<Invocation> paint(String method) {
        // create returns the same mock, so drawing done on a derived context is also recorded
        // here.
        Graphics g = mock(Graphics.class);
        when(g.create()).thenReturn(g);
        panel.paintComponent(g);
        List<Invocation> found = new ArrayList<>();
        for (Invocation i : mockingDetails(g).getInvocations()) {
            if (i.getMethod().getName().equals(method)) {
                found.add(i);
            }
        }
        return found;
    }

    /**
     * Returns the text of the first drawString at exactly (x, y), or null when nothing is drawn
     * there; tests use the null to check for absence.
     */
    private String at(int x, int y) {
        for (Invocation i : paint("drawString")) {
            if ((int) i.getArgument(1) == x && (int) i.getArgument(2) == y) {
                return i.getArgument(0);
            }
        }
        return null;
    }

    private int cursorX() {
        // The first image drawn is taken as the cursor. It is drawn 16 px up and left of the
        // cursor point, so an image at (34, 34) means cursor (50, 50).
        return (int) paint("drawImage").get(0).getArgument(1) + 16;
    }

    private int cursorY() {
        return (int) paint("drawImage").get(0).getArgument(2) + 16;
    }

    private int value(int row) {
        // A stat's value is drawn at x 150 on the same y as its label.
        return Integer.parseInt(at(150, row));
    }

    private int bonus() {
        // The remaining bonus is drawn on the row whose label "BONUS" sits at y 162.
        return value(162);
    }

    // Right on the cursor's stat until it reaches 18, then the next row, until the bonus is gone.
    private void spendAll() throws Exception {
        // The 100-step cap stops the loop if the bonus can never reach zero. A stat already at 18
        // sends the cursor down instead.
        for (int i = 0; i < 100 && bonus() > 0; i++) {
            press(value(cursorY()) == 18 ? KeyEvent.VK_DOWN : KeyEvent.VK_RIGHT, 1);
        }
        assertEquals(0, bonus());
    }

    @Test
    void startShowsTopMenuWithCursorAndDebugPanel() {
        // The top menu's first entry is at (50, 50); debug lines start at (482, 48), and the
        // saved-character header is at (482, 368).
        assertEquals("新規登録", at(50, 50));
        assertEquals(50, cursorX());
        assertEquals(50, cursorY());
        assertEquals("flag_NewRegist=false", at(482, 48));
        assertEquals("保存キャラクター情報", at(482, 368));
    }

    @Test
    void goodNameOpensRegistrationWithNameCutToFive() throws Exception {
        // The seven letters come back as the first five.
        answer("Abcdefg");
        assertEquals("STR", at(50, 50));
        assertEquals("BONUS", at(50, 162));
        assertEquals("8", at(150, 50));
        assertEquals("名前", at(50, 194));
        assertEquals("Abcde", at(100, 194));
        assertEquals(50, cursorY());
    }

    @Test
    void rightAndLeftChangeStatAgainstBonusAndShowClasses() throws Exception {
        answer("Ann");
        int bonus = bonus();
        // Each Right moves one point from the bonus to STR, so 8 becomes 12 and Soldier is listed
        // at x 232. One Left back to 11 removes it.
        press(KeyEvent.VK_RIGHT, 4);
        assertEquals(12, value(50));
        assertEquals(bonus - 4, bonus());
        assertEquals("Soldier", at(232, 50));
        press(KeyEvent.VK_LEFT, 1);
        assertEquals(11, value(50));
        assertEquals(bonus - 3, bonus());
        assertNull(at(232, 50));
    }

    @Test
    void choosingShownClassSavesCharacterAndReturnsToTopMenu() throws Exception {
        answer("Ann");
        // STR is raised to 12 first, so Soldier qualifies before the rest of the bonus is spent.
        press(KeyEvent.VK_RIGHT, 4);
        spendAll();
        String saved = "Ann";
        // Rows 50 to 130 are the six stats, so the expected saved line is the name, then the six
        // values, then the class.
        for (int row = 50; row <= 130; row += 16) {
            saved += at(150, row);
        }
        // The first Space opens the class list with the cursor on Soldier at (232, 50), and the
        // second Space saves and returns to the top menu.
        press(KeyEvent.VK_SPACE, 1);
        assertEquals(232, cursorX());
        assertEquals(50, cursorY());
        press(KeyEvent.VK_SPACE, 1);
        // The saved line appears one row under the header at 368.
        assertEquals(saved + "Soldier", at(482, 386));
        assertEquals("新規登録", at(50, 50));
        assertEquals(50, cursorX());
    }

    @Test
    void cursorStaysOnRowsOfMenuShownAndHeldKeyMovesOnce() throws Exception {
        // The cursor stays at 50, so the top menu allows only that row.
        press(KeyEvent.VK_UP, 1);
        press(KeyEvent.VK_DOWN, 1);
        assertEquals(50, cursorY());
        answer("Ann");
        KeyEvent down = new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        // The key is held over three waits without a release, and ActionKey reports a single
        // press, so the cursor moves one row: 50 to 66.
        for (int i = 0; i < 3; i++) {
            panel.keyPressed(down);
            Thread.sleep(100);
        }
        panel.keyReleased(down);
        assertEquals(66, cursorY());
        // Ten Downs stop at 162, the bonus row, and ten Ups stop at 50.
        press(KeyEvent.VK_DOWN, 10);
        assertEquals(162, cursorY());
        press(KeyEvent.VK_UP, 10);
        assertEquals(50, cursorY());
    }

    @Test
    void noNameKeepsTopMenu() throws Exception {
        // Cancel, empty text, and names led by an ASCII space or by U+3000 are all refused one
        // after another on the same panel.
        for (String name : new String[] {null, "", " Bob", "\u3000Bob"}) {
            answer(name);
            assertEquals("新規登録", at(50, 50), "name: " + name);
            assertEquals("flag_NewRegist=false", at(482, 48));
        }
    }

    @Test
    void statStaysBetweenStartValueAnd18() throws Exception {
        answer("Ann");
        int bonus = bonus();
        // Left at the start value 8 neither lowers STR nor refunds the bonus.
        press(KeyEvent.VK_LEFT, 1);
        assertEquals(8, value(50));
        assertEquals(bonus, bonus());
        // Five Downs reach LUK at row 130. Eight Rights take it to 17, so it started at 9; one
        // more Right makes 18, a total cost of 9, and the next Right is refused.
        press(KeyEvent.VK_DOWN, 5);
        press(KeyEvent.VK_RIGHT, 8);
        assertEquals(17, value(130));
        press(KeyEvent.VK_RIGHT, 1);
        assertEquals(18, value(130));
        assertEquals(bonus - 9, bonus());
        press(KeyEvent.VK_RIGHT, 1);
        assertEquals(18, value(130));
        assertEquals(bonus - 9, bonus());
    }

    @Test
    void spentBonusStopsRaisesUntilLoweredAndSpaceWaitsForIt() throws Exception {
        answer("Ann");
        spendAll();
        // spendAll leaves the cursor on the row where the bonus ran out.
        int row = cursorY();
        int spent = value(row);
        press(KeyEvent.VK_DOWN, 1);
        int untouched = value(row + 16);
        // With no bonus left, raising the next row is refused.
        press(KeyEvent.VK_RIGHT, 1);
        assertEquals(untouched, value(row + 16));
        assertEquals(0, bonus());
        press(KeyEvent.VK_UP, 1);
        // Lowering that stat by one refunds one bonus point.
        press(KeyEvent.VK_LEFT, 1);
        assertEquals(spent - 1, value(row));
        assertEquals(1, bonus());
        // With 1 bonus left, Space keeps the registration screen: x stays 50 and the row is
        // unchanged.
        press(KeyEvent.VK_SPACE, 1);
        assertEquals(50, cursorX());
        assertEquals(row, cursorY());
        // The rows above were raised to 18 by spendAll, so five Ups reach STR at 18, where Right
        // costs nothing. The debug line at y 144 then shows the bonus flag false.
        press(KeyEvent.VK_UP, 5);
        assertEquals(18, value(50));
        press(KeyEvent.VK_RIGHT, 1);
        assertEquals(18, value(50));
        assertEquals(1, bonus());
        assertEquals("flag_Bonus=false", at(482, 144));
    }

    @Test
    void spaceDoesNothingWhileNoClassQualifies() throws Exception {
        answer("Ann");
        // The bonus differs between panels, so new panels are made until it is at most 20 and can
        // be spent without pushing any stat past 11.
        while (bonus() > 20) {
            panel = new MainPanel();
            answer("Ann");
        }
        // Each row is raised to at most 11 before moving down. The CsvSource row with all stats at
        // 11 lists no class, so Space has nothing to open.
        for (int row = 50; bonus() > 0; row += 16) {
            while (bonus() > 0 && value(row) < 11) {
                press(KeyEvent.VK_RIGHT, 1);
            }
            press(KeyEvent.VK_DOWN, 1);
        }
        int row = cursorY();
        press(KeyEvent.VK_SPACE, 1);
        assertEquals(50, cursorX());
        assertEquals(row, cursorY());
        assertEquals("STR", at(50, 50));
    }

    @Test
    void choosingHiddenClassSavesNothing() throws Exception {
        answer("Ann");
        press(KeyEvent.VK_RIGHT, 4);
        spendAll();
        press(KeyEvent.VK_SPACE, 1);
        // Seven Downs from Soldier reach 162, a row with no class drawn at x 232. Space there
        // saves nothing and still returns to the top menu.
        press(KeyEvent.VK_DOWN, 7);
        assertEquals(162, cursorY());
        assertNull(at(232, 162));
        press(KeyEvent.VK_SPACE, 1);
        assertNull(at(482, 386));
        assertEquals("新規登録", at(50, 50));
    }

    /**
     * Each case gives the six stats in STR VIT WIS INT SPD LUK order and the expected classes in
     * CLASSES order; each row differs from a neighbour by one point at a threshold.
     */
    @ParameterizedTest
    @CsvSource({
        "11 11 11 11 11 11, ''",
        "12 11 12 12 12 11, Soldier Priest Wizard Thief",
        "14 14 12 12 11 11, Soldier Priest Wizard Samurai Lord",
        "13 14 12 12 11 11, Soldier Priest Wizard",
        "14 13 12 12 11 11, Soldier Priest Wizard",
        "14 12 10 10 14 14, Soldier Thief Ninja",
        "14 11 10 10 14 14, Soldier Thief",
        "14 12 10 9 14 14, Soldier Thief",
        "14 12 10 10 14 13, Soldier Thief",
        "16 16 16 16 16 16, Soldier Priest Wizard Thief Samurai Lord Ninja Demon",
        "16 16 16 16 16 15, Soldier Priest Wizard Thief Samurai Lord Ninja",
    })
    void classRulesAtThresholds(String stats, String classes) throws Exception {
        // Chara is built straight from the status file with null as its second argument, with no
        // panel.
        Chara chara = new Chara("/menu/status.dat", null);
        String[] names = {"STR", "VIT", "WIS", "INT", "SPD", "LUK"};
        String[] values = stats.split(" ");
        for (int i = 0; i < names.length; i++) {
            field(names[i]).setInt(chara, Integer.parseInt(values[i]));
        }
        // Class flags are worked out only here, after all six stats have been set.
        chara.selectChara();
        String shown = "";
        for (String c : CLASSES) {
            if (field(c).getBoolean(chara)) {
                shown += (shown.isEmpty() ? "" : " ") + c;
            }
        }
        assertEquals(classes, shown);
        // isChara is expected to be true exactly when at least one class flag is set.
        assertEquals(!classes.isEmpty(), chara.isChara());
    }

    private static Field field(String name) throws Exception {
        // getDeclaredField sees only fields declared in Chara itself, and setAccessible opens the
        // private ones.
        Field f = Chara.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
