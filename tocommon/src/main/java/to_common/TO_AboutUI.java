/*
 * Builds a small about panel in a GridBagLayout: a large bold blue heading filled from
 * TO_Static.getTrafficObjectsNameAndVersion, with a plain support line placed beneath it.
 */
package to_common;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TO_AboutUI extends JPanel {
    private JLabel supportLabel;
    private JLabel trafficObjectsLabel;

    public TO_AboutUI() {
        super();
        initComponents();
        // The heading text can only be set after initComponents, because that call is what creates
        // the label object.
        trafficObjectsLabel.setText(TO_Static.getTrafficObjectsNameAndVersion());
    }
    
    private void initComponents() {
        trafficObjectsLabel = new JLabel();
        supportLabel = new JLabel();

        setLayout( new GridBagLayout() );

        trafficObjectsLabel.setFont( new Font("Arial", Font.BOLD, 24 ) );
        trafficObjectsLabel.setForeground( new Color( 0, 0, 204 ) );
        add( trafficObjectsLabel, new GridBagConstraints() );

        supportLabel.setFont( new Font("Arial", Font.PLAIN, 16 ) );
        supportLabel.setText( "For support: support@mail.example" );
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Column 0, row 1 puts the support line under the heading, which was added first with
        // default constraints; the 15-pixel top inset spaces the two apart.
        gridBagConstraints.insets = new Insets( 15, 0, 0, 0 );
        add( supportLabel, gridBagConstraints );
    }
}
