/*
 * Stand-in for JNLua's LuaState, the Corona engine's Lua bridge (not served by any registry): a
 * JNLua-style stack over a real LuaJ state. Positive indexes count from the bottom of the current
 * call's frame, negative ones from the top.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;

public class LuaState {
    public static final int REGISTRYINDEX = -1001000;
    public static final int MULTRET = -1;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private final ArrayList<LuaValue> stack = new ArrayList<>();
    private int base = 0;
    private int nextRef = 1;

    /** The position in the stack of a frame index. */
    private int absolute(int index) {
        return index > 0 ? base + index - 1 : stack.size() + index;
    }

    private LuaValue get(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = absolute(index);
        return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    private void truncate(int size) {
        stack.subList(size, stack.size()).clear();
    }

    /** Runs f with a fresh frame of its arguments and returns the top values it reports. */
    private LuaValue wrap(final JavaFunction f) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int saved = base;
                base = stack.size();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        push(args.arg(i));
                    }
                    int n = f.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[0]));
                } finally {
                    truncate(base);
                    base = saved;
                }
            }
        };
    }

    public boolean isString(int index) {
        return get(index).isstring();
    }

    public boolean isBoolean(int index) {
        return get(index).isboolean();
    }

    public boolean isTable(int index) {
        return get(index).istable();
    }

    public boolean isNoneOrNil(int index) {
        return get(index).isnil();
    }

    public boolean isFunction(int index) {
        return get(index).isfunction();
    }

    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    public boolean toBoolean(int index) {
        return get(index).toboolean();
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushInteger(int n) {
        push(LuaValue.valueOf(n));
    }

    public void pushNumber(double n) {
        push(LuaValue.valueOf(n));
    }

    public void pushString(String s) {
        push(LuaValue.valueOf(s));
    }

    public void pushValue(int index) {
        push(get(index));
    }

    public void pushJavaFunction(JavaFunction f) {
        push(wrap(f));
    }

    public void newTable() {
        push(new LuaTable());
    }

    public void pop(int count) {
        truncate(stack.size() - count);
    }

    /** Moves the top value to the given index, shifting the values above it up. */
    public void insert(int index) {
        stack.add(absolute(index), popValue());
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    /** Pushes t[key] for the table t at index. */
    public void getField(int index, String key) {
        push(get(index).get(key));
    }

    /** Pops a value into t[key] for the table t at index. */
    public void setField(int index, String key) {
        LuaValue table = get(index);
        table.set(key, popValue());
    }

    public void rawGet(int index, int key) {
        push(get(index).rawget(key));
    }

    public void rawSet(int index, int key) {
        LuaValue table = get(index);
        table.rawset(key, popValue());
    }

    public int length(int index) {
        return get(index).rawlen();
    }

    /** Pops a key and pushes the next key and value of the table at index; false at the end. */
    public boolean next(int index) {
        LuaTable table = get(index).checktable();
        Varargs next = table.next(popValue());
        if (next.arg1().isnil()) {
            return false;
        }
        push(next.arg1());
        push(next.arg(2));
        return true;
    }

    /** Pops the top value into a new reference in the table at index. */
    public int ref(int index) {
        LuaValue table = get(index);
        int ref = nextRef++;
        table.rawset(ref, popValue());
        return ref;
    }

    public void unref(int index, int ref) {
        get(index).rawset(ref, LuaValue.NIL);
    }

    /** Builds the module table of functions, stores it in package.loaded[name] and pushes it. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction f : functions) {
            module.set(f.getName(), wrap(f));
        }
        globals.get("package").get("loaded").set(moduleName, module);
        push(module);
    }

    /** Pushes the chunk as a function. */
    public void load(String chunk, String chunkName) {
        push(globals.load(chunk, chunkName));
    }

    /** Pops a function and its nargs arguments, calls it and pushes nresults results. */
    public void call(int nargs, int nresults) {
        int f = stack.size() - nargs - 1;
        LuaValue function = stack.get(f);
        LuaValue[] args = stack.subList(f + 1, stack.size()).toArray(new LuaValue[0]);
        truncate(f);
        Varargs results = function.invoke(LuaValue.varargsOf(args));
        int n = nresults == MULTRET ? results.narg() : nresults;
        for (int i = 1; i <= n; i++) {
            push(results.arg(i));
        }
    }
}
