// Stand-in for the SKY framework's jc.sky.display.SKYIDisplay (not served by any registry): opens
// screens from the current activity.
package jc.sky.display;

import android.app.Activity;

public interface SKYIDisplay {
    void intent(Class<? extends Activity> clazz);
}
