package api;

/** Stand-in for the chat SDK's API call whose nested task (RunnableTask kind 24) the app builds. */
public final class ApiCall {
}
