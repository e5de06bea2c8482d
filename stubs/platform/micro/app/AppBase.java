package platform.micro.app;

/**
 * Stand-in for the host platform's application base class: the lifecycle that an app overrides.
 */
public abstract class AppBase {
    public abstract void startApp();

    public abstract void pauseApp();

    public abstract void destroyApp();
}
