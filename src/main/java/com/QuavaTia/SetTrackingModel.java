/*
 * Carries a device id and token for tracking; map type and language fill in at construction.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class SetTrackingModel {
    public int DeviceId;
    public String Token;
    public String MapType = Constant.MapType;
    public String Language = new ToolsClass().GetLanguage();
}
