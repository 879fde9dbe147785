/*
 * One shared holder of the update state, made volatile so a polling thread sees the value set by
 * another thread; the tests poll while it is 0.
 */
package my.alvinex.common.update;

/**
 * 更新流程状态：2 版本检查成功，3 失败
 */
public class UpdateController {
    private static final UpdateController instance = new UpdateController();
    private volatile int state = 0;

    public static UpdateController getInstance() {
        return instance;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
