// Stand-in for China Mobile's one-tap login SDK (outside code): the listener its calls answer.
package d.a.a.a.c;

import org.json.JSONObject;

public interface b_2 {
    void onGetTokenComplete(JSONObject result);
}
