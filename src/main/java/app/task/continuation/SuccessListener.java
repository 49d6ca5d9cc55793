package app.task.continuation;

public interface SuccessListener<TResult> {
    void onSuccess(TResult result);
}
