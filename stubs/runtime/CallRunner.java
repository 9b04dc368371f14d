// Stands for the callback wrapper of retrofit's ExecutorCallbackCall (retrofit keeps it package-private,
// so the served jar's class cannot be named from here): call is the ExecutorCallbackCall it answers for.
package runtime;

import retrofit2.Call;

public final class CallRunner {
    public final Call<Object> call;

    public CallRunner(Call<Object> call) {
        this.call = call;
    }
}
