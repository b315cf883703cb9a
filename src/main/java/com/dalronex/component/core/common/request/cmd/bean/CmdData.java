/*
 * Root object that Gson serialises into the command JSON; the field names commands and header
 * become the JSON keys.
 */
package com.dalronex.component.core.common.request.cmd.bean;

import java.util.List;

public class CmdData {
    private List<CmdBody> commands;
    private Object header;

    public CmdData(List<CmdBody> commands, Object headerObj) {
        this.commands = commands;
        this.header = headerObj;
    }
}
