/**Objects that implement AWTRunnable are passed 
   to AWTThreadProxy.runOnAWTThread for execution on the AWT Thread */
interface AWTRunnable  
{
    /**Any thrown Exception objects are rethrown by
       AWTThreadProxy.runOnAWTThread() */ 
       
    void run()
        throws Exception;
}
