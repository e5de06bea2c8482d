package game.engine.social;

/**
 * Stand-in for the host engine's social login state.
 */
public class LoginState {
    public static int pendingLogin;
}
