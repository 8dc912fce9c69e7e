// Platform stand-in: the virtual ID table.
package org.fenlario.iam2.entity;

import java.sql.Timestamp;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

import org.fenlario.header.vo.ResourceVO;
import org.hibernate.annotations.UpdateTimestamp;

@Entity
public class IAM2VirtualIDVO extends ResourceVO {
    private String name;
    private String password;
    @Enumerated(EnumType.STRING)
    private State state;
    private String type;
    private String accountUuid;
    @UpdateTimestamp
    private Timestamp lastOpDate;

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public Timestamp getLastOpDate() {
        return lastOpDate;
    }
}
