/*
 * Edits a list of environment variables as table rows of name, value and a delete image, and
 * stores them in GlobalState under numbered keys. The table always ends in one blank entry row:
 * enterCellEnd appends a new one once the last row gets a name, deleteRow clears it instead of
 * removing it, and getCount and writeProperties leave it out. Name edits pass through
 * validateCellBegin, which refuses a name another row already has, and validateCellEnd, which
 * drops rows left without a name. The editRow field carries the row chosen during validation to
 * the Enter-key listener.
 */
import java.awt.BorderLayout;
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
import jclass.table.JCValidateCellEvent;
import jclass.table.JCValidateCellListener;

class EnvVarPanel extends VTBorderPanel {
    private static final String ENVIRONMENTVAR = "EnvironmentVar_";
    private static final String ENVIRONMENTVALUE = "EnvironmentValue_";
    private static final String ENVIRONMENTVARCOUNT = "EnvironmentVarCount";

    ResizeableJCTable table;
    /**
     * Row whose value cell the Enter-key listener moves to after a commit; reset to -1 before each
     * commit and set by validateCellBegin.
     */
    private int editRow;
    private int m_deleteColumn = 2;

    /**
     * Attached to the editor by enterCellEnd and detached by validateCellEnd. Enter in a name cell
     * commits it and moves to the value cell of that row, or of the row already holding the name;
     * in a value cell editRow stays -1 and nothing moves.
     */
    private ActionListener alistener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            table.getCurrentCell();
            editRow = -1;

            table.commitEdit(true);
            if (editRow >= 0) {
                table.traverse(editRow, 1, true, true);
            }
        }
    };

    /**
     * Returns the first other row whose name equals the trimmed text, or -1; the blank entry row
     * is never checked and stored names are compared untrimmed. Example: names "PATH", "HOME" and
     * the blank row, checkForDuplicates(" HOME ", 2) gives 1, while row 1 gives -1.
     */
    int checkForDuplicates(String s, int row) {
        s = s.trim();
        if (s.equals(""))
            return -1;

        int lastRow = table.getNumRows() - 1;

        for (int i = 0; i < lastRow; i++) {
            String s2 = (String) table.getCell(i, 0);
            if (s2 != null && i != row && s2.equals(s))
                return (i);
        }
        return -1;
    }

    private JCValidateCellListener validateListener = new JCValidateCellListener() {
        public void validateCellBegin(JCValidateCellEvent e) {
            TextComponent tc = table.getTextComponent();
            int row = e.getRow();

            if (e.getColumn() != 1 && tc != null && !tc.getText().equals("")) {
                if (row < 0)
                    return;

                String text = tc.getText();
                int dupRow = checkForDuplicates(text, row);

                if (dupRow >= 0) {
                    String dupVal = (String) table.getCell(dupRow, 1);

                    int ans = Util.showQuestionDialog(EnvVarPanel.this, "Duplicate Environment Variable", null,
                            new String[]{"The environment variable ", text, "has already been entered with the value", dupVal},
                            new String[]{"OK"}, 0, -1);

                    // The typed name is refused whatever the answer, so a duplicate never reaches
                    // the table.
                    e.setAllowValueChange(false);

                    // On OK the cursor goes to the value of the row that already has this name;
                    // any other answer drops the edit.
                    if (ans == 0) {
                        table.traverse(dupRow, 1, true, true);
                        editRow = dupRow;
                    } else {
                        table.cancelEdit(true);
                    }
                } else {
                    editRow = row;
                }
            }
        }

        public void validateCellEnd(JCValidateCellEvent e) {
            TextField tc = (TextField) table.getTextComponent();
            if (tc == null) return;

            int row = e.getRow();
            int col = e.getColumn();

            if (row < 0) return;
			// Removes the listener enterCellEnd added, so listeners added on each cell entry do
			// not pile up on the editor.
			tc.removeActionListener(alistener);
            if (col == 0) {
                // Clearing a name removes its row, unless it is the blank entry row.
                if (tc.getText().equals("") && (row != table.getNumRows() - 1)) {
                    deleteRow(row);
                }
            }
            // Rows above with empty names are dropped too; walking upward keeps the indices still
            // to visit valid, since deleting row i2 only moves rows below it.
            for (int i2 = row - 1; i2 >= 0; i2--) {
                Object o = table.getCell(i2, 0);
                if (o == null || o.toString().equals("")) {
                    deleteRow(i2);
                }
            }
        }
    };

    /**
     * The last row is the entry row, so it is emptied instead of removed and a place to type a new
     * name remains.
     */
    private void deleteRow(int inRow) {
        if (inRow == table.getNumRows() - 1) {
            table.setCell(inRow, 1, "");
            table.setCell(inRow, 0, "");
        } else {
            table.deleteRows(inRow, 1);
        }
    }

    private JCEnterCellListener cellListener = new JCEnterCellListener() {
        public void enterCellBegin(JCEnterCellEvent e) {
        }

        public void enterCellEnd(JCEnterCellEvent e) {
            TextField tc = (TextField) table.getTextComponent();
            tc.setForeground(ColorDatabase.getInstance().getTextForeground());
            tc.setBackground(ColorDatabase.getInstance().getTextBackground());
            tc.addActionListener(alistener);
            String text = tc.getText();
            tc.setText("       ");
            tc.setText(text);

            int row = e.getRow();

            // Once the last row has a name, a new blank entry row is added below it, scrolled into
            // view and set up.
            Object o = table.getCell(row, 0);
            if (o != null && !o.toString().equals("")) {
                int numRows = table.getNumRows();

                if ((numRows - 1) == row) {
                    table.setNumRows(numRows + 1);
                    table.setSize(table.getSize());
                    table.makeRowVisible(numRows);

                    initializeNewRow(row + 1);
                }
            }
        }
    };

    /**
     * Selection is always refused; a click in the delete column removes the row if its name cell
     * is traversable, as initializeNewRow makes it.
     */
    private JCSelectListener selectListener = new JCSelectListener() {
        public void selectBegin(JCSelectEvent jcselectevent) {
            jcselectevent.setAllowSelection(false);
            if (jcselectevent.getColumn() == m_deleteColumn && table.getTraversable(jcselectevent.getRow(), 0)) {
                deleteRow(jcselectevent.getRow());
            }
        }

        public void selectEnd(JCSelectEvent jcselectevent) {
        }
    };

    public int getCount() {
        return table.getNumRows() - 1;
    }

    /**
     * Gives "name=value", reading any non-String cell as empty. Example: "PATH" and "/bin" give
     * "PATH=/bin"; the blank row gives "=".
     */
    public String getVarAt(int inRow) {
        String var = new String("");
        String value = new String("");
        Object o = table.getCell(inRow, 0);
        if (o != null && o.getClass().getName().equals("java.lang.String"))
            var = (String) o;
        o = table.getCell(inRow, 1);
        if (o != null && o.getClass().getName().equals("java.lang.String"))
            value = (String) table.getCell(inRow, 1);

        return var + "=" + (value == null ? "" : value);
    }

    /**
     * Returns true when nothing is being edited or the edit is kept or discarded; false only when
     * the user chooses to go back to a duplicated name.
     */
    public boolean commitEdits() {
        TextField tc = (TextField) table.getTextComponent();
        JCCellPosition cp = table.getCurrentCell();

        if (tc == null || cp == null) return true;

        String val = tc.getText();
        // Only a name (column 0) can duplicate another row's name.
        if (cp.column != 0 || checkForDuplicates(val, cp.row) < 0) {
            table.commitEdit(true);
            return true;
        }

        int ans = Util.showQuestionDialog(this, "Duplicate Environment Variable", null,
                new String[]{"The environment variable ", val, "is entered twice.",
                "If you continue, the second definition will be deleted."},
                new String[]{"Cancel", "Continue"}, 0, -1);

        // Answer 0 is Cancel: focus returns to the editor. Otherwise the typed name is discarded
        // and the row deleted, or only cleared if it is the entry row.
        if (ans == 0) {
            tc.requestFocus();
            return false;
        } else {
            table.cancelEdit(true);
            deleteRow(cp.row);
            return true;
        }
    }

    /**
     * Example: a 25-pixel text field gives 81.
     */
    public int getLayoutHeight() {
        return (textFieldSize() * 3 + 6);
    }

    EnvVarPanel() {
        setLayout(new BorderLayout());

        new Panel();

        table = new ResizeableJCTable();
        int tfHeight = textFieldSize();

        table.setPixelHeight(-998, tfHeight);
        table.setAlignment(-998, -998, 3);
        table.setEditable(-998, -998, true);

        table.setColumnLabels(new String[]{"Variable", "Value"});
        table.setValidatePolicy(1);
        table.setNumRows(1);
        table.setNumColumns(3);

        table.setJumpScroll(2);
        table.setVertSBOffset(0);
        table.setVisibleRows(2);

        add("Center", table);

        //delete column
        table.setPixelWidth(0, 40);
        table.fixedWidthColumn(m_deleteColumn);
        table.setPixelWidth(m_deleteColumn, 35);
        table.setAlignment(-998, m_deleteColumn, 4);
        table.setBorderType(-998, m_deleteColumn, 4);
        table.setBorderType(-1, m_deleteColumn, 3);
        table.setEditable(-998, m_deleteColumn, false);

        initializeTable();
        table.addSelectListener(selectListener);
        table.addEnterCellListener(cellListener);
        table.addValidateCellListener(validateListener);
    }

    /**
     * Measures a text field's height by packing it into a temporary window, then disposes the
     * window and its frame; this is redone on every call.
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

    /**
     * A negative stored count is read as zero; the literal key prefixes equal ENVIRONMENTVAR and
     * ENVIRONMENTVALUE.
     */
    void readProperties() {
        GlobalState gs = GlobalState.getInstance();

        int count = gs.getint(ENVIRONMENTVARCOUNT);
        if (count < 0) {
            count = 0;
        }
        table.clearCells();

        // Put the image into the delete column of the first row.
        table.setCell(0, m_deleteColumn, Util.getImage(33));
        table.setNumRows(count + 1);
        table.setSize(table.getSize());

        for (int index = 0; index < count; index++) {
            String var = gs.getString("EnvironmentVar_" + index);
            String value = gs.getString("EnvironmentValue_" + index);

            table.setCell(index, 0, var);
            table.setCell(index, 1, value);

            // Sets up the row after this one, so rows 1 through count are set up; with count 2,
            // row 2 is the blank entry row.
            initializeNewRow(index + 1);
        }
    }

    /**
     * Saves all rows but the entry row, then removes keys left from a longer list: with 5 stored
     * before and 3 now, indices 3 and 4 go.
     */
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
            Object o = table.getCell(index, 0);
            if (o != null && o.getClass().getName().equals("java.lang.String"))
                var = (String) table.getCell(index, 0);
            o = table.getCell(index, 1);
            if (o != null && o.getClass().getName().equals("java.lang.String"))
                value = (String) table.getCell(index, 1);

            gs.set(ENVIRONMENTVAR + index, var);
            gs.set(ENVIRONMENTVALUE + index, value);

        }
        for (int i = count; i < oldCount; i++) {
            gs.remove(ENVIRONMENTVAR + i);
            gs.remove(ENVIRONMENTVALUE + i);
        }
    }

    public void initializeTable() {
        table.setTraversable(-997, -997, false);
        table.setTraversable(0, 0, true);
        table.setTraversable(0, 1, true);
        table.setBorderSides(-997, -997, 0);

        initializeNewRow(0);
    }

    /**
     * Row 0 gets different border sides from later rows; every row gets the delete image and
     * traversable name and value cells.
     */
    private void initializeNewRow(int inRow) {
        if (inRow == 0) {
            table.setBorderSides(inRow, 0, 15);
            table.setBorderSides(inRow, 1, 14);
            table.setBorderSides(inRow, m_deleteColumn, 14);
        } else {
            table.setBorderSides(inRow, 0, 13);
            table.setBorderSides(inRow, 1, 12);
            table.setBorderSides(inRow, m_deleteColumn, 12);
        }
        table.setCell(inRow, m_deleteColumn, Util.getImage(33));
        table.setTraversable(inRow, 0, true);
        table.setTraversable(inRow, 1, true);
        table.setBackground(inRow, m_deleteColumn, ColorDatabase.getInstance().getTableLabel());
    }
}
