import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jclass.table.JCCellPosition;
import jclass.table.JCEnterCellEvent;
import jclass.table.JCEnterCellListener;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;
import jclass.table.JCTable;
import jclass.table.JCValidateCellEvent;
import jclass.table.JCValidateCellListener;
import jclass.table.Table;

/**
 * Table-backed editor for name/value pairs. The last row is always the blank entry row, so a table
 * of N rows holds N-1 variables.
 */
class EnvVarPanel extends VTBorderPanel {
    private static final String ENVIRONMENTVAR = "EnvironmentVar_";
    private static final String ENVIRONMENTVALUE = "EnvironmentValue_";
    private static final String ENVIRONMENTVARCOUNT = "EnvironmentVarCount";

    ResizeableJCTable table;
    private int editRow;
    private int m_deleteColumn = 2;

    /**
     * Runs when Enter is pressed in the cell editor. The validate listener sets editRow during
     * commitEdit, so editRow must be reset to -1 first; if it is still negative afterwards,
     * validation did not reach the branch that sets it and no traverse is done.
     */
    private ActionListener alistener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            ((JCTable) table).getCurrentCell();
            editRow = -1;

            ((JCTable) table).commitEdit(true);
            if (editRow >= 0) {
                ((JCTable) table).traverse(editRow, 1, true, true);
            }
        }
    };

    /**
     * Returns the row whose name equals s, ignoring the row being edited, or -1. A name that is
     * blank after trimming never counts as a duplicate.
     */
    int checkForDuplicates(String s, int row) {
        s = s.trim();
        if (s.equals(""))
            return -1;

        int lastRow = table.getNumRows() - 1;

        // The loop stops before the last row because that row is the blank entry row.
        for (int i = 0; i < lastRow; i++) {
            // Stored names are compared without trimming, so only the typed text is trimmed.
            String s2 = (String) ((Table) table).getCell(i, 0);
            if (s2 != null && i != row && s2.equals(s))
                return (i);
        }
        return -1;
    }

    private JCValidateCellListener validateListener = new JCValidateCellListener() {
        public void validateCellBegin(JCValidateCellEvent e) {
            TextComponent tc = ((JCTable) table).getTextComponent();
            int row = e.getRow();

            // Only column 0 and the delete column are checked, and empty text is never checked, so
            // the user can clear a name to remove its row.
            if (e.getColumn() != 1 && tc != null && !tc.getText().equals("")) {
                if (row < 0)
                    return;

                String text = tc.getText();
                int dupRow = checkForDuplicates(text, row);

                if (dupRow >= 0) {
                    String dupVal = (String) ((Table) table).getCell(dupRow, 1);

                    int ans = Util.showQuestionDialog(EnvVarPanel.this, "Duplicate Environment Variable", null,
                            new String[]{"The environment variable ", text, "has already been entered with the value", dupVal},
                            new String[]{"OK"}, 0, -1);

                    // The typed duplicate is always rejected. The answer only decides whether
                    // focus moves to the existing entry's value or the edit is dropped.
                    e.setAllowValueChange(false);

                    if (ans == 0) {
                        ((JCTable) table).traverse(dupRow, 1, true, true);
                        editRow = dupRow;
                    } else {
                        ((JCTable) table).cancelEdit(true);
                    }
                } else {
                    // A unique name lets the Enter handler move on to this row's value column.
                    editRow = row;
                }
            }
        }

        public void validateCellEnd(JCValidateCellEvent e) {
            TextField tc = (TextField) ((JCTable) table).getTextComponent();
            if (tc == null) return;

            int row = e.getRow();
            int col = e.getColumn();

            if (row < 0) return;
			// enterCellEnd adds this listener every time a cell is entered, so it must be removed
			// here or it would fire more than once.
			tc.removeActionListener(alistener);
            if (col == 0) {
                // A name cleared on any row but the entry row removes that row.
                if (tc.getText().equals("") && (row != table.getNumRows() - 1)) {
                    deleteRow(row);
                }
            }
            // Rows above the edited one that were left without a name are removed. The loop walks
            // downward so that deleting a row does not move rows it has still to visit.
            for (int i2 = row - 1; i2 >= 0; i2--) {
                Object o = ((Table) table).getCell(i2, 0);
                if (o == null || o.toString().equals("")) {
                    deleteRow(i2);
                }
            }
        }
    };

    /**
     * The entry row is never deleted, only blanked, which keeps at least one row in the table.
     */
    private void deleteRow(int inRow) {
        if (inRow == table.getNumRows() - 1) {
            ((JCTable) table).setCell(inRow, 1, (String) "");
            ((JCTable) table).setCell(inRow, 0, (String) "");
        } else {
            table.deleteRows(inRow, 1);
        }
    }

    private JCEnterCellListener cellListener = new JCEnterCellListener() {
        public void enterCellBegin(JCEnterCellEvent e) {
        }

        // The text is set to spaces and then back, which forces the editor to show the colours set
        // just before.
        public void enterCellEnd(JCEnterCellEvent e) {
            TextField tc = (TextField) ((JCTable) table).getTextComponent();
            tc.setForeground(ColorDatabase.getInstance().getTextForeground());
            tc.setBackground(ColorDatabase.getInstance().getTextBackground());
            tc.addActionListener(alistener);
            String text = tc.getText();
            tc.setText("       ");
            tc.setText(text);

            int row = e.getRow();

            Object o = ((Table) table).getCell(row, 0);
            if (o != null && !o.toString().equals("")) {
                int numRows = table.getNumRows();

                // Entering a named cell in the entry row appends a new blank entry row, so one
                // empty row always stays at the bottom.
                if ((numRows - 1) == row) {
                    table.setNumRows(numRows + 1);
                    ((Component) table).setSize(((Component) table).getSize());
                    ((Table) table).makeRowVisible(numRows);

                    initializeNewRow(row + 1);
                }
            }
        }
    };

    private JCSelectListener selectListener = new JCSelectListener() {
        public void selectBegin(JCSelectEvent jcselectevent) {
            // Cell selection is never allowed. A click in the delete column of a row that can be
            // traversed deletes that row.
            jcselectevent.setAllowSelection(false);
            if (jcselectevent.getColumn() == m_deleteColumn && ((JCTable) table).getTraversable(jcselectevent.getRow(), 0)) {
                deleteRow(jcselectevent.getRow());
            }
        }

        public void selectEnd(JCSelectEvent jcselectevent) {
        }
    };

    /**
     * The trailing entry row is not counted.
     */
    public int getCount() {
        return table.getNumRows() - 1;
    }

    /**
     * Returns "name=value". A cell that does not hold a String counts as empty.
     */
    public String getVarAt(int inRow) {
        String var = new String("");
        String value = new String("");
        Object o = ((Table) table).getCell(inRow, 0);
        if (o != null && o.getClass().getName().equals("java.lang.String"))
            var = (String) o;
        o = ((Table) table).getCell(inRow, 1);
        if (o != null && o.getClass().getName().equals("java.lang.String"))
            value = (String) ((Table) table).getCell(inRow, 1);

        return var + "=" + (value == null ? "" : value);
    }

    /**
     * Commits the editor's pending text. Returns false only if the user chooses Cancel on a
     * duplicate, and focus then returns to the editor. Continue drops the edit and deletes the
     * current row.
     */
    public boolean commitEdits() {
        TextField tc = (TextField) ((JCTable) table).getTextComponent();
        JCCellPosition cp = ((JCTable) table).getCurrentCell();

        if (tc == null || cp == null) return true;

        String val = tc.getText();
        // Only a name (column 0) can duplicate another row's name.
        if (cp.column != 0 || checkForDuplicates(val, cp.row) < 0) {
            ((JCTable) table).commitEdit(true);
            return true;
        }

        int ans = Util.showQuestionDialog(this, "Duplicate Environment Variable", null,
                new String[]{"The environment variable ", val, "is entered twice.",
                "If you continue, the second definition will be deleted."},
                new String[]{"Cancel", "Continue"}, 0, -1);

        if (ans == 0) {
            tc.requestFocus();
            return false;
        } else {
            ((JCTable) table).cancelEdit(true);
            deleteRow(cp.row);
            return true;
        }
    }

    public int getLayoutHeight() {
        // Header row plus two visible rows at text-field height, with 6 extra pixels.
        return (textFieldSize() * 3 + 6);
    }

    EnvVarPanel() {
        setLayout(new BorderLayout());

        new Panel();

        table = new ResizeableJCTable();
        int tfHeight = textFieldSize();

        ((JCTable) table).setPixelHeight(-998, tfHeight);
        ((JCTable) table).setAlignment(-998, -998, 3);
        ((JCTable) table).setEditable(-998, -998, true);

        ((JCTable) table).setColumnLabels(new String[]{"Variable", "Value"});
        ((JCTable) table).setValidatePolicy(1);
        table.setNumRows(1);
        ((JCTable) table).setNumColumns(3);

        ((JCTable) table).setJumpScroll(2);
        ((JCTable) table).setVertSBOffset(0);
        ((JCTable) table).setVisibleRows(2);

        add("Center", table);

        //delete column
        ((JCTable) table).setPixelWidth(0, 40);
        // The delete column has a fixed width and holds an image rather than editable text.
        table.fixedWidthColumn(m_deleteColumn);
        ((JCTable) table).setPixelWidth(m_deleteColumn, 35);
        ((JCTable) table).setAlignment(-998, m_deleteColumn, 4);
        ((JCTable) table).setBorderType(-998, m_deleteColumn, 4);
        ((JCTable) table).setBorderType(-1, m_deleteColumn, 3);
        ((JCTable) table).setEditable(-998, m_deleteColumn, false);

        initializeTable();
        ((JCTable) table).addSelectListener(selectListener);
        ((JCTable) table).addEnterCellListener(cellListener);
        ((JCTable) table).addValidateCellListener(validateListener);
    }

    /**
     * Measures the height a TextField has on this platform by packing it in a throwaway window,
     * which is then disposed.
     */
    public int textFieldSize() {
        Frame f1 = new Frame();
        Window w1 = new Window(f1);
        TextField tf = new TextField();
        w1.add(tf);
        w1.setSize(100, 100);
        w1.pack();
        Dimension d = tf.getSize();
        w1.dispose();
        f1.dispose();
        return (d.height);
    }

    void readProperties() {
        GlobalState gs = GlobalState.getInstance();

        int count = gs.getint(ENVIRONMENTVARCOUNT);
        if (count < 0) {
            count = 0;
        }
        ((JCTable) table).clearCells();

        // Put the image into the delete column of the first row.
        ((JCTable) table).setCell(0, m_deleteColumn, Util.getImage(33));
        // One row per stored variable plus the entry row. A negative stored count is treated as
        // zero.
        table.setNumRows(count + 1);
        ((Component) table).setSize(((Component) table).getSize());

        for (int index = 0; index < count; index++) {
            String var = gs.getString("EnvironmentVar_" + index);
            String value = gs.getString("EnvironmentValue_" + index);

            ((JCTable) table).setCell(index, 0, var);
            ((JCTable) table).setCell(index, 1, value);

            // Styles the row below each loaded variable, which ends up styling the entry row too.
            initializeNewRow(index + 1);
        }
    }

    public void writeProperties() {
        GlobalState gs = GlobalState.getInstance();

        int count = getCount();
        int oldCount = gs.getint(ENVIRONMENTVARCOUNT);

        gs.set(ENVIRONMENTVARCOUNT, count);

        String var = new String("");
        String value = new String("");
        // A cell that is not a String is written as empty text.
        for (int index = 0; index < count; index++) {
            var = value = "";
            Object o = ((Table) table).getCell(index, 0);
            if (o != null && o.getClass().getName().equals("java.lang.String"))
                var = (String) ((Table) table).getCell(index, 0);
            o = ((Table) table).getCell(index, 1);
            if (o != null && o.getClass().getName().equals("java.lang.String"))
                value = (String) ((Table) table).getCell(index, 1);

            gs.set(ENVIRONMENTVAR + index, var);
            gs.set(ENVIRONMENTVALUE + index, value);

        }
        // Keys left over from a larger earlier count are removed so that they are not read back
        // later.
        for (int i = count; i < oldCount; i++) {
            gs.remove(ENVIRONMENTVAR + i);
            gs.remove(ENVIRONMENTVALUE + i);
        }
    }

    public void initializeTable() {
        ((JCTable) table).setTraversable(-997, -997, false);
        ((JCTable) table).setTraversable(0, 0, true);
        ((JCTable) table).setTraversable(0, 1, true);
        ((JCTable) table).setBorderSides(-997, -997, 0);

        initializeNewRow(0);
    }

    private void initializeNewRow(int inRow) {
        // Row 0 gets different border sides from the rows below it.
        if (inRow == 0) {
            ((JCTable) table).setBorderSides(inRow, 0, 15);
            ((JCTable) table).setBorderSides(inRow, 1, 14);
            ((JCTable) table).setBorderSides(inRow, m_deleteColumn, 14);
        } else {
            ((JCTable) table).setBorderSides(inRow, 0, 13);
            ((JCTable) table).setBorderSides(inRow, 1, 12);
            ((JCTable) table).setBorderSides(inRow, m_deleteColumn, 12);
        }
        ((JCTable) table).setCell(inRow, m_deleteColumn, Util.getImage(33));
        ((JCTable) table).setTraversable(inRow, 0, true);
        ((JCTable) table).setTraversable(inRow, 1, true);
        table.setBackground(inRow, m_deleteColumn, ColorDatabase.getInstance().getTableLabel());
    }
}
