/*
 * Attribute window for a CPU data object that removes the inherited statistics and relations
 * panels and tabs, opens on the scroll panel page, and ignores presses on the object name.
 */
import java.awt.event.MouseEvent;

public class CpuAttributeWindow extends AttributeWindow {
    public CpuAttributeWindow(CpuDataObj dobj) {
	super(dobj);

	super.statisticsSetupButton.setVisible(false);
	super.statTabPanel.remove(super.statPanel);
	super.relTabPanel.remove(super.relPanel);
	tabPanel1.remove(relTabPanel);
	tabPanel1.remove(statTabPanel);
	super.tabPanel1.removeTab(0, true);
	super.tabPanel1.removeTab(0, true);
	super.tabPanel1.setCurrentPage(super.scrollPanel);
	super.tabPanel1.setCurrentTab(0, true);
    }

    void objectName_MousePressed(MouseEvent event) {
	return;
    }

}
