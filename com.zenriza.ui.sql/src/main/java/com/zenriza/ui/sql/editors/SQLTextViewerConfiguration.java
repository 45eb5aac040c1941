/*
 * Sets up the SQL source viewer: a single FastPartitioner splits the document into strings,
 * single-line comments, block comments and default content. The presentation reconciler colors
 * default content with SQLCodeScanner from the dictionary, and each other partition in one flat
 * color. Content assist offers proposals from the same dictionary. The partitioner is created once
 * per configuration and handed out by getPartitioner so the editor can connect it to its document
 * before configuring the viewer.
 */
package com.zenriza.ui.sql.editors;

import com.zenriza.ui.sql.ISQLDictionary;
import com.zenriza.ui.sql.editors.configuration.ColorHelper;
import com.zenriza.ui.sql.editors.configuration.SQLCodeScanner;
import com.zenriza.ui.sql.editors.configuration.SQLCompletionProcessor;
import com.zenriza.ui.sql.editors.configuration.SQLPartitionScanner;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class SQLTextViewerConfiguration extends SourceViewerConfiguration {

  /**
   * Has no rules, so every character of its partition gets the default token and the whole
   * partition takes one color.
   */
  public class SimpleTokenScanner extends BufferedRuleBasedScanner {
    public SimpleTokenScanner(IToken token) {
      super();
      setDefaultReturnToken(token);
    }
  }

  /**
   * The content types listed here must match those used as keys in getPresentationReconciler, or a
   * partition is left uncolored.
   */
  private IDocumentPartitioner partitioner = new FastPartitioner(new SQLPartitionScanner(), new String[] { SQLPartitionScanner.STRING, SQLPartitionScanner.COMMENT_SINGLE_LINE, SQLPartitionScanner.COMMENT_MULTI_LINE });

  private ISQLDictionary dictionary;

  public SQLTextViewerConfiguration(ISQLDictionary dictionary) {
    this.dictionary = dictionary;
  }

  public IDocumentPartitioner getPartitioner() {
    return partitioner;
  }

  @Override
  public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
    PresentationReconciler reconciler = new PresentationReconciler();

    // Only default content is scanned for keywords and names from the dictionary.
    DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new SQLCodeScanner(dictionary));
    reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
    reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
    // Each partition type uses one DefaultDamagerRepairer as both damager and repairer, so an edit
    // recolors exactly the damaged region.
    dr = new DefaultDamagerRepairer(new SimpleTokenScanner(new Token(new TextAttribute(ColorHelper.getColor(ColorHelper.COMMENT)))));
    reconciler.setDamager(dr, SQLPartitionScanner.COMMENT_MULTI_LINE);
    reconciler.setRepairer(dr, SQLPartitionScanner.COMMENT_MULTI_LINE);
    dr = new DefaultDamagerRepairer(new SimpleTokenScanner(new Token(new TextAttribute(ColorHelper.getColor(ColorHelper.COMMENT)))));
    reconciler.setDamager(dr, SQLPartitionScanner.COMMENT_SINGLE_LINE);
    reconciler.setRepairer(dr, SQLPartitionScanner.COMMENT_SINGLE_LINE);
    dr = new DefaultDamagerRepairer(new SimpleTokenScanner(new Token(new TextAttribute(ColorHelper.getColor(ColorHelper.STRING)))));
    reconciler.setDamager(dr, SQLPartitionScanner.STRING);
    reconciler.setRepairer(dr, SQLPartitionScanner.STRING);

    return reconciler;

  }

  @Override
  public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
    ContentAssistant assistant = new ContentAssistant();
    // Registered for default content only, so no proposals appear inside strings or comments.
    assistant.setContentAssistProcessor(new SQLCompletionProcessor(dictionary), IDocument.DEFAULT_CONTENT_TYPE);
    // Proposals open automatically on the trigger characters that SQLCompletionProcessor declares,
    // as well as on request.
    assistant.enableAutoActivation(true);
    return assistant;
  }

}
