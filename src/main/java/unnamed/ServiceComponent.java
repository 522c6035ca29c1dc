/*
 * Lifecycle contract for a component: init, attach to an Android Context, add and remove
 * CallStatusListeners, and destroy.
 */
package unnamed;

import android.content.Context;

public interface ServiceComponent {
    /**
     * 初始化
     */
    void init();

    /**
     * 绑定应用
     */
    void attach(Context context);

    /**
     * 添加监听器
     */
    void addListener(CallStatusListener listener);

    /**
     * 删除监听器
     */
    void removeListener(CallStatusListener listener);

    /**
     * 销毁
     */
    void onDestroy();
}
