/*
 * Opens a fixed-size window holding one MainPanel, sized to that panel by pack, and ends the
 * program when closed.
 */
import javax.swing.JFrame;

public class Main extends JFrame {

    public Main() {
        setTitle("キャラクター作成");
        add(new MainPanel());
        setResizable(false);
        pack();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setVisible(true);
    }

    public static void main(String[] args) {
        new Main();
    }
}
