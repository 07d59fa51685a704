/*
 * Contract for a list of category names: read all, check, add and remove.
 */
package com.velvotro.project.commonlibrary.def;

import java.util.List;

public interface ICategoryManager {
    List<String> getDatas();
    boolean checkExist(String name);
    void add(String name);
    void remove(String name);
}
