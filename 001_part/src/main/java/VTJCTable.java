/*
 * Builds a table that takes its colors from the shared color database and fixes cell editing,
 * traversal, selection colors, cursor tracking and scrollbar display in the constructor.
 */
import jclass.table.JCTable;

public class VTJCTable extends JCTable {
	
	public VTJCTable() {
		super();
		ColorDatabase colorDatabase = ColorDatabase.getInstance();
		
		// Set table colors
		setBackground(colorDatabase.getBackground());
		
		setBackground(
			-998,
			-998,
			colorDatabase.getTableBackground()
		);

		setBackground(
			-1,
			-998,
			colorDatabase.getTableLabel()
		);
		
		setForeground(colorDatabase.getForeground());
		
		setForeground(
			-998,
			-998,
			colorDatabase.getTableForeground()
		);
		
		// Additional VT defaults
		setAllowCellResize(2);
		// Cells are made read-only and non-traversable using the same argument pair as the table
		// background call above.
		setEditable(-998, -998, false);
		setHorizSBDisplay(2);	
		setSelectedBackground(null);
		setSelectedForeground(null);
		setSelectionPolicy(1);
		setTrackCursor(false);
		setTraversable(-998, -998, false);
		setVertSBDisplay(0);
	}
}
