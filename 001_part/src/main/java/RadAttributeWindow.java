/*
 * Attribute window for RadDataObj that hides the statistics setup button and drops the statistics
 * and relations tabs, leaving the scroll panel current.
 */
import java.awt.event.MouseEvent;

public class RadAttributeWindow extends AttributeWindow {

  public RadAttributeWindow(RadDataObj dobj)
  {
    super(dobj);
    
    statisticsSetupButton.setVisible(false);
    statTabPanel.remove(statPanel);
    relTabPanel.remove(relPanel);
    tabPanel1.remove(relTabPanel);
    tabPanel1.remove(statTabPanel);
    // Each call removes whatever tab is now first.
    tabPanel1.removeTab(0, true);
    tabPanel1.removeTab(0, true);
    tabPanel1.setCurrentPage(scrollPanel);
    tabPanel1.setCurrentTab(0, true);
  }
  
  void objectName_MousePressed(MouseEvent event) {
  }
    
}
