/*
 * Runnable that sends one server request for a list of request items and reports the outcome for
 * result r through the callback.
 */
package com.qihoo.srautosdk;

import com.qihoo.activityrecog.QDetectedResult;

import java.util.List;

final class RequestTask implements Runnable {
    private QDetectedResult r;
    private List reqItem;
    private SrautoRequester.ResultCallback2 callback;

	private SrautoRequester requester = null;
	RequestTask(SrautoRequester requester_,
				List reqItem_,
				QDetectedResult r_,
				SrautoRequester.ResultCallback2 callback_)  {
		requester = requester_;
        reqItem = reqItem_;
        r = r_;
        callback = callback_;
    }

    @Override
    public final void run() {
        try {
            SrautoRequester.SrautoResult result = SrautoRequester.requestSrauto(reqItem);
			SrautoRequester.dispatchResult(r, result, callback);
        } catch (Exception localException) {
            if (callback != null) {
				callback.onResult(r, null, 0, "", "", "", "");
            }
            localException.printStackTrace();
        }
    }
}
