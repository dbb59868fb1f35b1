/*
 * Bukkit entry point that owns one Popura instance, publishes itself through a static accessor,
 * launches it on enable, and stops it on disable only if launch completed.
 */
package net.obsaren.popura;

import lombok.Getter;

import net.obsaren.common.SyuuCommon;
import net.obsaren.popura.tag.TagProcessor;

import org.bukkit.plugin.java.JavaPlugin;

public class PopuraPlugin extends JavaPlugin {

    /**
     * Null until onEnable runs; it is set before launch because PopuraConfig uses it while
     * loading.
     */
    private static PopuraPlugin INSTANCE;

    public static PopuraPlugin getInstance() {
        return INSTANCE;
    }

    /**
     * Created when the plugin object is constructed, before onEnable.
     */
    @Getter
    private Popura popura = new Popura(this);

    private boolean launched = false;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        INSTANCE = this;

        try {
            loadLanguage();

            popura.launch();
            // Stays false if launch throws, so onDisable skips stop() for a partial start.
            launched = true;
        } catch (Exception e) {
            e.printStackTrace();
            getLogger().severe("Error occured while launching. disabling");
            setEnabled(false);
        }
    }

    public void loadLanguage() {
        SyuuCommon.getInstance().getTranslation().provideTranslation("en_US", this,  "en_US.yml", new TagProcessor());
        SyuuCommon.getInstance().getTranslation().provideTranslation("ja_JP", this,  "ja_JP.yml", new TagProcessor());
        SyuuCommon.getInstance().getTranslation().provideTranslation("ko_KR", this,  "ko_KR.yml", new TagProcessor());
    }

    @Override
    public void onDisable() {
        if (launched) {
            popura.stop();
        }
    }
}
