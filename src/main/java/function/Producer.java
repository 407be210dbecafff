package function;

public interface Producer {
    Object invoke();
}
