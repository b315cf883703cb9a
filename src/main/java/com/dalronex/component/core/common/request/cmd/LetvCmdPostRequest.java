package com.dalronex.component.core.common.request.cmd;

import com.google.gson.Gson;
import com.dalronex.component.core.common.request.LetvPostRequest;
import com.dalronex.component.core.common.request.cmd.bean.CmdData;
import com.dalronex.component.core.util.DebugLog;
import com.dalronex.component.core.util.ZipUtils;

import java.io.IOException;

public class LetvCmdPostRequest extends LetvPostRequest {
    private static final String TAG = "LetvCmdPostRequest";

    private static final String ENCODING_GZIP = "gzip";

    /**
     * Asks the server for a gzip-compressed response.
     */
    @Override
    public String getAcceptEncoding() {
        return ENCODING_GZIP;
    }

    @Override
    public String getUrl() throws Exception {
        return null;
    }

    @Override
    public Object parser(Object result) {
        return null;
    }

    @Override
    public String getBody() throws Exception, IOException {
        final Object bodyObject = getBodyContents();
        if (bodyObject != null && bodyObject instanceof CmdData) {
            final CmdData mCmdData = (CmdData) getBodyContents();
            if (mCmdData != null) {
                String bodyContents = new Gson().toJson(mCmdData);
                DebugLog.log(TAG, "bodyContents:" + bodyContents);
                return new String(ZipUtils.gzipAndEncryptBody(bodyContents), getParamsEncoding());
            }
        }
        return null;

    }
}
