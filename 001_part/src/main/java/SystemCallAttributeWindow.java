/**
 * Attribute window for a system call object, passing it straight to AttributeWindow.
 */
public class SystemCallAttributeWindow extends AttributeWindow {
    
    public SystemCallAttributeWindow(SystemCallData object)
    {
        super(object);        
    }
}
