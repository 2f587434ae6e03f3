// Stand-in: the Cocos2d-x engine's text input view (org.cocos2dx.lib is not served).
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {

    public Cocos2dxEditText(final Context context) {
        super(context);
    }
}
