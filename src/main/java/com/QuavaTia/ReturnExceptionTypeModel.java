/*
 * Holds exception types in a list created empty, so it is not null at first.
 */
package com.QuavaTia;

import java.util.ArrayList;
import java.util.List;

public class ReturnExceptionTypeModel {
    public List<ExceptionTypeModel> Items = new ArrayList<>();
}
