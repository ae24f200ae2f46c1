/*
 * Holds one rule: numeric id, text, category, and creation and update times kept as strings. All
 * fields are final and set only by the constructor, so an instance never changes after it is
 * built.
 */
package com.velbeto.ffunityadmin.Model;

public class Rule {
    private final int id;
    private final String ruleText;
    private final String ruleCategory;
    private final String createdAt;
    private final String updatedAt;

    public Rule(int id, String ruleText, String ruleCategory, String createdAt, String updatedAt) {
        this.id = id;
        this.ruleText = ruleText;
        this.ruleCategory = ruleCategory;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public int getId() { return id; }
    public String getRuleText() { return ruleText; }
    public String getRuleCategory() { return ruleCategory; }
    public String getCreatedAt() { return createdAt; }
    public String getUpdatedAt() { return updatedAt; }
}
