// Stand-in for China Unicom's one-tap login SDK (outside code): the callback its calls answer,
// with a JSON text.
package com.unicom.sdklibrary;

public interface a_2 {
    void callBack(String result);
}
