package com.galtaren.SEF.validation;

import com.galtaren.SEF.SEFMBeanC;
import com.galtaren.SEF.SEFUtilC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.state.CMEClearingState;
import com.galtaren.state.StateHolder;
import com.galtaren.user.Contact;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

/**
 * Rules for manually entered trades: jurisdiction limits, SEF membership, contacts and clearing
 * house.
 */
public class ManualTradeSEFUtilC {

    /**
     * Counterparty A is cast straight to LegalEntity, while B goes through CounterpartyUtilC.
     */
    public static void validateManualTrade(Trade trade, User takerUser) {
        LegalEntity legalEntityFI = (LegalEntity) trade.getCounterpartyA();
        LegalEntity legalEntityLP = CounterpartyUtilC.getLegalEntity(trade.getCounterpartyB());
        boolean isSEFSupportedType = SEFUtilC.isSEFSupportedTradeType(trade);

        // Jurisdiction and SEF-type limits on both sides are checked only for SEF-supported trade
        // types, before any SEF flag is set.
        if (isSEFSupportedType) {
            validateManualTradeSEFRestrictions(trade, legalEntityFI);
            validateManualTradeSEFRestrictions(trade, legalEntityLP);
        }

        // The SEF flag and SEF org follow the FI side only and are set on the trade before any
        // later check can throw.
        boolean isSEFTrade = legalEntityFI.isSEFMember() || legalEntityFI.isPermissiveSEFMember();
        trade.setSEF(isSEFTrade);
        trade.setSEFOrg(isSEFTrade ? SEFMBeanC.getInstance().getINFXSEF() : SEFMBeanC.getInstance().getINFX());

        // A non-SEF FI may trade only with an LP that is not a SEF member. Otherwise the trade is
        // rejected and nothing more is checked.
        if (!isSEFTrade)  {
            if (legalEntityLP.isSEFMember() || legalEntityLP.isPermissiveSEFMember()) {
                throw new IllegalArgumentException("Legal entity " + legalEntityLP.getShortName()
                        + " with SEF type \"SEF Member\" or \"Permissive SEF Member\" may trade with SEF Member LEs only.");
            } else return;
        }

        // Once the FI is a SEF member, the product must be SEF-supported.
        if (!isSEFSupportedType) {
            String products = SEFUtilC.getSEFSupportedProductsString();
            throw new IllegalArgumentException("Legal entity " + legalEntityFI.getShortName()
                    + " with SEF type \"SEF Member\" may trade only " + products + ". ");
        }
        
        validateManualTradeLEs(trade, legalEntityFI, legalEntityLP, takerUser);
    }

    private static void validateManualTradeLEs(Trade trade, LegalEntity legalEntityFI, LegalEntity legalEntityLP,
            User takerUser) {
        // Order fixes which error shows first: FI entity, then taker user contact, then LP entity.
        validateManualTradeLE(legalEntityFI);
        validateManualTradeUser(takerUser);
        validateManualTradeLE(legalEntityLP);

        Organization CH = CounterpartyUtilC.getClearingHouse(legalEntityFI, legalEntityLP);
        // No shared clearing house is allowed only for a permissive SEF FI.
        if (CH == null) {
            if (!legalEntityFI.isPermissiveSEFMember()) {
                throw new IllegalArgumentException("FI legal entity " + legalEntityFI.getShortName()
                        + " and LP legal entity " + legalEntityLP.getShortName()
                        + " do not have valid common clearing house.");
            }
        } else {
            String clearingHouse = CH.getName();
            // A CME trade is refused while the global CME clearing state is INACTIVE. This throws
            // RuntimeException, not IllegalArgumentException.
            if ("CME".equals(clearingHouse) && CMEClearingState.INACTIVE == StateHolder.INSTANCE.getCmecLearingState()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Clearing House ").append(clearingHouse).append(" not clearing trades at this moment.");
                throw new RuntimeException(sb.toString());
            }
        }
    }

    /**
     * Each side must be a SEF or permissive member, under US jurisdiction, and have an LEI and a
     * complete default contact.
     */
    private static void validateManualTradeLE(LegalEntity legalEntity) {
        if (!legalEntity.isSEFMember() && !legalEntity.isPermissiveSEFMember()) {
            throw new IllegalArgumentException("Legal entity " + legalEntity.getShortName()
                    + " does not have SEF type \"SEF Member\". ");
        }
        if (!CounterpartyUtilC.isUSLegalEntity(legalEntity)) {
            throw new IllegalArgumentException("Legal entity " + legalEntity.getShortName()
                    + " is not under US jurisdiction.");
        }

        if (CounterpartyUtilC.getLEI(legalEntity) == null) {
            throw new IllegalArgumentException("Legal entity " + legalEntity.getShortName()
                    + " does not have valid LEI.");
        }
        validateLEContact(legalEntity);
    }

    private static void validateLEContact(LegalEntity legalEntity) {
        validateManualTradeContact(legalEntity, "legal entity", legalEntity.getDefaultContact());
    }

    private static void validateManualTradeUser(User takerUser) {
        validateManualTradeContact(takerUser, "user", takerUser.getContact());
    }

    private static void validateManualTradeContact(NamedEntity entity, String entityType, Contact contact) {
        ManualTradeContactValidator contactValidator = new ManualTradeContactValidator(entity, entityType);
        contactValidator.validate(contact);
    }

    private static void validateManualTradeSEFRestrictions(Trade trade, LegalEntity legalEntity) {
        if (!SEFUtilC.isValidUndefinedJurisdiction(legalEntity)) {
            throw new IllegalArgumentException("Legal entity " + legalEntity.getShortName()
                    + " must not have null jurisdiction when US LE restriction is true.");
        }
        if (!SEFUtilC.isValidUSRestricted(legalEntity, legalEntity.isSEFMember())) {
            throw new IllegalArgumentException("Legal entity " + legalEntity.getShortName()
                    + " must not have SEF type \"none\" when US LE restriction is true and it is under US jurisdiction.");
        }
        if (!SEFUtilC.isValidNonUSEntitySEFType(legalEntity)) {
            throw new IllegalArgumentException("Legal entity " + legalEntity.getShortName()
                    + " must have SEF type \"none\" if it is not under US jurisdiction.");
        }
    }
}
