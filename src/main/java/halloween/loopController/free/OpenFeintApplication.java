/*
 * Initializes the OpenFeint library when Android creates this Application. It passes the name
 * "Grave Digger", the constants declared below, and a delegate that overrides no callbacks.
 */
package halloween.loopController.free;

import android.app.Application;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;

public class OpenFeintApplication extends Application {
	@Override
    public void onCreate() {

        super.onCreate();
        OpenFeintSettings openFeintSettings = new OpenFeintSettings("Grave Digger", 
        		OF_Product_Key, OF_Product_Secret, 
        		OF_Client_Application_ID
        );
        
        // The empty anonymous subclass keeps every default OpenFeintDelegate behaviour.
        OpenFeintDelegate delegate = new OpenFeintDelegate() {};
        
        OpenFeint.initialize(this, openFeintSettings, delegate);
    }
    
    private static final String OF_Product_Key            = "YOUR_OPENFEINT_PRODUCT_KEY";
    private static final String OF_Product_Secret         = "YOUR_OPENFEINT_PRODUCT_SECRET";
    private static final String OF_Client_Application_ID  = "YOUR_OPENFEINT_APP_ID";
}
