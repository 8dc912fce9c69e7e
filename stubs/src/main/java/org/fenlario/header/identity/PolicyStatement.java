// Platform stand-in: one policy statement (name, effect, actions), stored as JSON.
package org.fenlario.header.identity;

import java.util.List;

import com.google.gson.Gson;

public class PolicyStatement {
    private String name;
    private StatementEffect effect;
    private List<String> actions;

    public static Builder builder() {
        return new Builder();
    }

    public StatementEffect getEffect() {
        return effect;
    }

    public List<String> getActions() {
        return actions;
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }

    public static class Builder {
        private final PolicyStatement statement = new PolicyStatement();

        public Builder name(String name) {
            statement.name = name;
            return this;
        }

        public Builder effect(StatementEffect effect) {
            statement.effect = effect;
            return this;
        }

        public Builder actions(List<String> actions) {
            statement.actions = actions;
            return this;
        }

        public PolicyStatement build() {
            return statement;
        }
    }
}
