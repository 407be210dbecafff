package runtime;

/**
 * The base of the program's function objects; a subclass gives invoke().
 */
public abstract class LambdaBase implements function.Producer {
}
