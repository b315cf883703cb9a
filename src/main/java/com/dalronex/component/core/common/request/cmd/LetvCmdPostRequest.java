/*
 * POST request whose body is a CmdData object turned into JSON and passed through
 * ZipUtils.gzipAndEncryptBody; it asks the server for a gzip-encoded response.
 */
package com.dalronex.component.core.common.request.cmd;

import com.google.gson.Gson;
import com.dalronex.component.core.common.request.LetvPostRequest;
import com.dalronex.component.core.common.request.cmd.bean.CmdData;
import com.dalronex.component.core.util.DebugLog;
import com.dalronex.component.core.util.ZipUtils;

public class LetvCmdPostRequest extends LetvPostRequest {
    private static final String TAG = "LetvCmdPostRequest";

    private static final String ENCODING_GZIP = "gzip";

    @Override
    public String getAcceptEncoding() {
        return ENCODING_GZIP;
    }

    /**
     * Supplies neither a URL nor a parsed result; this class provides only the body and the
     * accepted encoding.
     */
    @Override
    public String getUrl() throws Exception {
        return null;
    }

    @Override
    public Object parser(Object result) {
        return null;
    }

    @Override
    public String getBody() throws Exception {
        final Object bodyObject = getBodyContents();
        // Any other body, including null, gives a null body. The returned bytes become a String
        // through getParamsEncoding, which is UTF-8 unless overridden.
        if (bodyObject instanceof CmdData) {
            String bodyContents = new Gson().toJson(bodyObject);
            DebugLog.log(TAG, "bodyContents:" + bodyContents);
            return new String(ZipUtils.gzipAndEncryptBody(bodyContents), getParamsEncoding());
        }
        return null;

    }
}
