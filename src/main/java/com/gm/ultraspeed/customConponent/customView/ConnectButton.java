/*
 * A Button whose only additions, setDisable and setEnable, switch it off and on through
 * setEnabled; it can only be inflated from XML.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ConnectButton extends Button
{

    public ConnectButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDisable()
    {
        this.setEnabled(false);
    }

    public void setEnable()
    {
        this.setEnabled(true);
    }

}
