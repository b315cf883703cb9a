/*
 * One command entry for Gson: a cmd string plus string key-value data.
 */
package com.dalronex.component.core.common.request.cmd.bean;

import java.util.Map;

public class CmdBody {
    public String cmd;
    public Map<String, String> data;
}
