/*
 * Runs a character-menu screen on a panel. Key events only change ActionKey states; a background
 * thread reads those states every 20 ms, moves the cursor, sends stat changes to Chara and menu
 * actions to Menu, then asks for a repaint. The cursor's dy also selects rows that Chara and Menu
 * compare with their own row coordinates, so its 16-pixel step must match the rows they draw.
 * paintComponent draws the loaded menu lines, and while a new registration is active also the Menu
 * and Chara screens, then the cursor image, the frames and the debug columns.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements KeyListener, Runnable, Common {

    ArrayList debugChara = new ArrayList();
    ArrayList debugMenu = new ArrayList();

    private static final int WIDTH = 800;
    private static final int HEIGHT = 480;

    /**
     * Static and changed by space presses, so a new height is shared by every instance.
     */
    private static Rectangle PT_RECT =
        new Rectangle(27, 350, 427, 112);
    private static Rectangle MENU_RECT =
        new Rectangle(27, 32, 162, 107);

    private ActionKey leftKey;
    private ActionKey rightKey;
    private ActionKey upKey;
    private ActionKey downKey;
    private ActionKey spaceKey;

    private Menu menu;
    private Chara chara;
    private ArrayList showMenu = new ArrayList();
    private Thread gameLoop;
    private Image image;
    /**
     * Cursor position, starting at (50, 50), the first row that paintComponent and Chara draw.
     */
    private int dx, dy;

    public MainPanel() {
        setPreferredSize(new Dimension(WIDTH, HEIGHT));
        setBackground(Color.BLACK);
        setForeground(Color.WHITE);
        setFocusable(true);
        addKeyListener(this);

        dx = 50;
        dy = 50;
        leftKey = new ActionKey();
        rightKey = new ActionKey();
        upKey = new ActionKey();
        downKey = new ActionKey();
        spaceKey = new ActionKey();

        chara = new Chara("/menu/status.dat", menu);
        // Menu receives the panel and chara so it can call back into them; selectMenu runs before
        // the loop starts.
        menu = new Menu(this, chara);
        menu.selectMenu();

        loadImage("/image/cursor.GIF");

        // Started last because run uses menu, chara and the keys at once.
        gameLoop = new Thread(this);
        gameLoop.start();
    }

    @Override
    public void run() {
        // Never exits. Left and right change stats only while getNewRegist is true. Up and down
        // move one 16-pixel row and let dyMove adjust the result. Space passes dy to setSpace and
        // resizes the menu frame.
        while(true) {
            dx = menu.dxMove(dx);

            if (leftKey.isPress() && menu.getNewRegist()) {
                chara.selectMinus(dy);
            }
            if (rightKey.isPress() && menu.getNewRegist()) {
                chara.selectPlus(dy);
            }

            if (upKey.isPress()) {
                dy -= 16;
                dy = menu.dyMove(dy);
            }
            if (downKey.isPress()) {
                dy += 16;
                dy = menu.dyMove(dy);
            }
            if (spaceKey.isPress()) {
                dy = menu.setSpace(dy);
                MENU_RECT.height = menu.setRect(MENU_RECT.height);
            }
            // repaint only schedules painting; with the 20 ms sleep this gives at most about 50
            // passes a second.
            repaint();

            try {
                Thread.sleep(20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same first-token rule as Chara.loadParam and replaces showMenu; blank lines stay as
     * empty strings so rows keep their 16-pixel spacing.
     */
    public void loadMenu(String menuname) {
        showMenu.clear();

        try {
            BufferedReader br = new BufferedReader
                (new InputStreamReader(getClass().getResourceAsStream(menuname)));
            String line;
            
            while((line = br.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line);

                if (line.length() == 0) {
                    showMenu.add("");
                    continue;
                }
                showMenu.add(st.nextToken());
            }
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void loadImage(String imagename) {
        ImageIcon icon = new ImageIcon(getClass().getResource(imagename));
        image = icon.getImage();
    }

    public int getMenuSize() {
        return showMenu.size();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        for (int i = 0; i < showMenu.size(); i++) {
            g.drawString(showMenu.get(i).toString(), 50, 50 + 16 * i);
        }
        if (menu.getNewRegist()) {
            menu.draw(g);
            chara.draw(g);
        }
        // The image's top-left corner is 16 pixels up and left of (dx, dy).
        g.drawImage(image, dx - 16, dy - 16, this);

        g.drawRect(MENU_RECT.x, MENU_RECT.y,
                   MENU_RECT.width, MENU_RECT.height);
        g.drawRect(PT_RECT.x, PT_RECT.y,
                   PT_RECT.width, PT_RECT.height);
        // Debug area, split at x 660 into the two columns that Chara.dbgdraw fills at x 482 and x
        // 676.
        g.drawRect(466, 32, 330, 430);
        g.drawLine(660, 32, 660, 462);
        menu.dbg();
        menu.dbgdraw(g);
        chara.dbg();
        chara.dbgdraw(g);
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Only the arrow keys and space are tracked; other keys are ignored, and keyReleased mirrors
     * this mapping.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        if (key == KeyEvent.VK_LEFT) {
            leftKey.press();
        } else if (key == KeyEvent.VK_RIGHT) {
            rightKey.press();
        } else if (key == KeyEvent.VK_UP) {
            upKey.press();
        } else if (key == KeyEvent.VK_DOWN) {
            downKey.press();
        } else if (key == KeyEvent.VK_SPACE) {
            spaceKey.press();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        int key = e.getKeyCode();
        if (key == KeyEvent.VK_LEFT) {
            leftKey.release();
        } else if (key == KeyEvent.VK_RIGHT) {
            rightKey.release();
        } else if (key == KeyEvent.VK_UP) {
            upKey.release();
        } else if (key == KeyEvent.VK_DOWN) {
            downKey.release();
        } else if (key == KeyEvent.VK_SPACE) {
            spaceKey.release();
        }
    }
}
