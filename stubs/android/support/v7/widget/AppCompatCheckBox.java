/* Stand-in for the support library's AppCompatCheckBox: hands on to android.widget.CheckBox. */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Lacks AppCompatCheckBox's three-argument style constructor.
 */
public class AppCompatCheckBox extends android.widget.CheckBox {

    public AppCompatCheckBox(Context context) {
        super(context);
    }

    public AppCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
