package config;

/** Stand-in for the chat SDK's configuration handed to its API-call task (RunnableTask kind 24). */
public final class CrispConfig {
}
