/*
 * A HotUpdateEngine subtype that creates a public SizeCalculator with each instance, and the tests
 * reach it through HotUpdateEngine.getInstance.
 */
package my.alvinex.common.update.manager;

import my.alvinex.common.update.manager.engine.HotUpdateEngine;
import my.alvinex.common.version.SizeCalculator;

/**
 * 资源更新引擎，持有下载大小计算器
 */
public class ResourceManager extends HotUpdateEngine {
    public SizeCalculator sizeCalculator = new SizeCalculator();

    public ResourceManager() {
    }
}
