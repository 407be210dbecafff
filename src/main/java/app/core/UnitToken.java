/*
 * Provides two shared marker objects, matched by identity rather than equals, where PENDING means
 * "no value yet".
 */
package app.core;

public final class UnitToken {
    public static final UnitToken PENDING = new UnitToken(0);
    public static final UnitToken UNIT = new UnitToken(1);
    public final int kind;

    public UnitToken(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        // Only kind 1 prints its own label; any other kind falls back to Object's class@hash text.
        switch (kind) {
            case 1 -> {
                return "kotlin.Unit";
            }
        }

        return super.toString();
    }
}
