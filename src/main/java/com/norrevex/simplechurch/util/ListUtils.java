package com.norrevex.simplechurch.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public interface Function<T, R> {
        R apply(T t);
    }

    /**
     * Returns a new, modifiable list with the function applied to each element in order.
     */
    public <T, R> List<R> convertAll(List<T> list, Function<T, R> function) {
        List<R> result = new ArrayList<>(list.size());
        for (T item : list) {
            result.add(function.apply(item));
        }
        return result;
    }
}
