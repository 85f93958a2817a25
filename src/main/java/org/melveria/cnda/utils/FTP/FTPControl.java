/*
 * Builds an empty layout skeleton of nested BorderLayout panels: a top panel in the north and a
 * middle panel in the center, each holding blank sub-panels. No controls or listeners are
 * attached.
 */
package org.melveria.cnda.utils.FTP;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class FTPControl extends JPanel {

	public FTPControl() {
		setLayout(new BorderLayout());

		JPanel top_panel = new JPanel();
		top_panel.setLayout(new BorderLayout());
		add(top_panel,"North");

		JPanel row1 = new JPanel();
		top_panel.add(row1);

		JPanel row2 = new JPanel();
		top_panel.add(row2);

		JPanel middle_panel = new JPanel();
		middle_panel.setLayout(new BorderLayout());
		add(middle_panel,"Center");

		JPanel row3 = new JPanel();
		middle_panel.add(row3,"North");

		JPanel row4 = new JPanel();
		middle_panel.add(row4,"South");
		
	}
	
}
