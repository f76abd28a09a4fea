/*
 * Shows one component under a gray title strip with white text: the outer BorderLayout puts the
 * title label at the north and an inner content panel in the center, and the content can be
 * swapped without touching the title.
 */
package stopwatch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TitledPanel extends JPanel {

	private JLabel titleLabel = new JLabel(""); //$NON-NLS-1$
	private JPanel contentPanel = new JPanel();

	public TitledPanel() {
		setLayout(new BorderLayout());
		contentPanel.setLayout(new BorderLayout());
		add(titleLabel, BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);
		
		titleLabel.setOpaque(true);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setBackground(Color.GRAY);
	}
	
	public TitledPanel(String title, Component component) {
		this();
		setTitle(title);
		setComponent(component);
	}
	
	public String getTitle() {
		return titleLabel.getText();
	}
	
	public void setTitle(String title) {
		titleLabel.setText(title);
	}
	
	public Component getComponent() {
		// Reads index 0 of the content panel, so it throws if no component has been set yet.
		return contentPanel.getComponent(0);
	}

	public void setComponent(Component component) {
		// Clearing first keeps at most one component in the content panel, which getComponent
		// relies on.
		contentPanel.removeAll();
		contentPanel.add(component, BorderLayout.CENTER);
	}
}
