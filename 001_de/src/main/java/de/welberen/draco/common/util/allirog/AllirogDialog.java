/*
 * Opens a fixed-size dialog that hosts a three-round, two-player throwing game on an 800x600
 * field. A Game model is wrapped by a GameController that receives the dialog's key and window
 * events. A GameGUI view is added to the content pane and handed to the controller before the
 * controller is started.
 */
package de.welberen.draco.common.util.allirog;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class AllirogDialog extends JDialog {
	
    
    public AllirogDialog(final JFrame parent) {
        super(parent);
        
        int gWidth = 800;
        int gHeight = 600;
        
        int numRounds = 3;
        
        double gravity = 9.81; // m/s^2
        String[] names = { "Player 1", "Player 2" };
        
        Game game = new Game(numRounds, names, gHeight, gWidth, gravity);
        GameController controller = new GameController(game);
        addKeyListener(controller);
        addWindowListener(controller);
        
        GameGUI viewer = new GameGUI(controller);
        getContentPane().add(viewer);
        
        this.setResizable(false);
        controller.setViewer(viewer);
        controller.start();
        
        // The extra 20 pixels of height sit on top of the game area. Min, preferred and max are
        // set equal so pack() yields exactly this size, matching setResizable(false).
        Dimension d = new Dimension(gWidth, gHeight + 20);
        
        Container c = getContentPane();
        c.setMaximumSize(d);
        c.setPreferredSize(d);
        c.setMinimumSize(d);
        
        pack();
		setLocationRelativeTo(null);
        setVisible(true);
    }
    
}
