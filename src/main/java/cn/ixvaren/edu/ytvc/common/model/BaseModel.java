/*
 * Serializable base for the models that extend it, letting them travel as Intent extras.
 */
package cn.ixvaren.edu.ytvc.common.model;

import java.io.Serializable;

/**
 * 所有数据模型的基类，可通过 Intent 传递
 */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
