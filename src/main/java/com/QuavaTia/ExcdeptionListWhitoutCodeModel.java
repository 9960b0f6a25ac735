/*
 * Carries a paged exception query defaulting to page 1 with 10 per page, plus filters and a token.
 */
package com.QuavaTia;

import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;

public class ExcdeptionListWhitoutCodeModel {
    public int Id = -1;
    public int PageNo = 1;
    public int PageCount = 10;
    /**
     * Id, TypeID and UserID start at -1 rather than 0 until the caller sets them.
     */
    public int TypeID = -1;
    public String DataCode = "";
    public int UserID = -1;
    public String Exclude = "";
    public String Token = "";
    public String Language = new ToolsClass().GetLanguage();
    public String AppId = Constant.APPID;
}
