/*
 * Receives int, string and name events and ignores all three.
 */
package unnamed;

public class NoOpCallback {

    /**
     * 整数事件
     */
    public void onIntEvent(int value){

    }

    /**
     * 字符串事件
     */
    public void onStringEvent(String value){

    };

    /**
     * 名称事件
     */
    public void onNameEvent(String name){

    }
}
