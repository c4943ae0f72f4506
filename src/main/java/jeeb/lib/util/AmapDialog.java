package jeeb.lib.util;

import javax.swing.JDialog;

/**
 * A dialog of the library's user interface.
 */
public class AmapDialog extends JDialog {
}
