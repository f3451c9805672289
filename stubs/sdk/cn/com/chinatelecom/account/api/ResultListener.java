// Stand-in for China Telecom's one-tap login SDK (outside code): the listener its calls answer,
// with a JSON text.
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
