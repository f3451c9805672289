/*
 * Builds integer expression trees from constants, one shared unknown placeholder, sum wrappers and
 * binary operations, and recycles released nodes through three free lists linked by nextFree.
 * Nodes are reference counted: the obtain methods hand out nodes with a count of zero, acquire or
 * retain adds one, and release recycles a node at zero after clearing its cache and releasing its
 * children. getValue computes values lazily and caches them until invalidate clears them down the
 * tree.
 */
package com.qihoo360.accounts.ui.widget.springlayout;

/**
 * Factory and object pool for {@link Expression}s that allows building
 * mathematical expressions.
 */
public class ExpressionFactory {
	/**
	 * The one placeholder shared by every sum of this factory; it keeps no count, so it is never
	 * pooled.
	 */
	final UnknownValue unknown = new UnknownValue();
	SumExpression freeSums;
	ConstantValue freeConstants;
	BinaryOperation freeOps;

	public SumExpression obtainSum(Expression expression) {
		SumExpression result;

		if (freeSums != null) {
			result = freeSums;
			freeSums = freeSums.nextFree;
		} else {
			result = new SumExpression();
		}

		result.setExpression(expression);
		return result;
	}

	public SumExpression obtainUnknownSum() {
		return obtainSum(unknown);
	}

	public ConstantValue obtainConstant() {
		return obtainConstant(0);
	}

	/**
	 * A pooled constant only needs its value set here, because release cleared its cache before it
	 * was pooled.
	 */
	public ConstantValue obtainConstant(int value) {
		ConstantValue result;

		if (freeConstants != null) {
			result = freeConstants;
			result.value = value;
			freeConstants = freeConstants.nextFree;
		} else {
			result = new ConstantValue(value);
		}

		return result;
	}

	public BinaryOperation obtainOperation(char operation, Expression left,
			Expression right) {
		BinaryOperation result;

		if (freeOps != null) {
			result = freeOps;
			result.init(operation, left, right);
			freeOps = freeOps.nextFree;
		} else {
			result = new BinaryOperation(operation, left, right);
		}

		return result;
	}

	public abstract class Expression {
		/**
		 * Integer.MIN_VALUE marks "not computed", so an expression whose true value is
		 * Integer.MIN_VALUE is recomputed on every getValue.
		 */
		protected int cachedValue = Integer.MIN_VALUE;
		public int refCount;

		public abstract Expression acquire();

		public BinaryOperation plus(Expression summand) {
			return obtainOperation('+', this, summand);
		}

		public BinaryOperation minus(Expression subtrahend) {
			return obtainOperation('-', this, subtrahend);
		}

		public BinaryOperation times(Expression factor) {
			return obtainOperation('*', this, factor);
		}

		public BinaryOperation dividedBy(Expression divisor) {
			return obtainOperation('/', this, divisor);
		}

		public BinaryOperation max(Expression other) {
			return obtainOperation('M', this, other);
		}

		/**
		 * Hint that the {@link Expression} is no longer required and can be
		 * recycled.
		 */
		public void release() {
			// At a count of zero, as on a node just obtained and never acquired, release does
			// nothing, so such a node is never pooled.
			if (refCount > 0) {
				refCount--;

				if (refCount == 0) {
					// The cache is cleared before the node is reused so it cannot return a stale
					// value, and dispose releases its children before the node joins its free
					// list.
					invalidate();
					dispose();
					returnToPool();
				}
			}
		}

		/**
		 * Return the {@link Expression} to the object pool.
		 */
		abstract void returnToPool();

		/**
		 * Compute the constant value of the expression.
		 */
		abstract int computeValue();

		/**
		 * Clear cached results for that {@link Expression} and its children.
		 */
		abstract void invalidate();

		/**
		 * Dispose the {@link Expression}, freing up any object that it might
		 * hold.
		 */
		abstract void dispose();

		final int getValue() {
			int result = cachedValue;

			if (result == Integer.MIN_VALUE) {
				result = computeValue();
				cachedValue = result;
			}

			return result;
		}
	}

	public class ConstantValue extends Expression {
		protected ConstantValue nextFree;
		private int value;

		private ConstantValue(int value) {
			this.value = value;
		}

		@Override
		void dispose() {
			// No-op, since this expression doesn't hold anything
		}

		@Override
		void invalidate() {
			cachedValue = Integer.MIN_VALUE;
		}

		@Override
		public Expression acquire() {
			return retain();
		}

		public ConstantValue retain() {
			refCount++;
			return this;
		}

		@Override
		int computeValue() {
			return value;
		}

		@Override
		void returnToPool() {
			nextFree = freeConstants;
			freeConstants = this;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}

		/**
		 * Only this constant's cache is reset; parents that cached a value built on it keep that
		 * value until they are invalidated.
		 */
		void reset(int value) {
			cachedValue = Integer.MIN_VALUE;
			this.value = value;
		}
	}

	public class SumExpression extends Expression {
		protected SumExpression nextFree;
		private Expression expression = unknown;

		private SumExpression() {
		}

		public void setExpression(Expression expression) {
			// Invalidating first drops this sum's cached value and the old subtree's caches before
			// the target changes.
			invalidate();

			if (this.expression != null) {
				this.expression.release();
			}

			this.expression = expression.acquire();
		}

		void assignFrom(SumExpression other) {
			invalidate();

			if (expression != null) {
				expression.release();
			}

			// When other wraps another sum, this sum points straight at that inner sum instead of
			// adding a second level; otherwise it points at other itself, so a sum over a
			// BinaryOperation becomes the target.
			if (other.getExpression() instanceof SumExpression) {
				expression = other.getExpression().acquire();
			} else {
				expression = other.retain();
			}

		}

		@Override
		public Expression acquire() {

			return retain();
		}

		public SumExpression retain() {
			refCount++;
			return this;
		}

		@Override
		int computeValue() {
			return expression.getValue();
		}

		@Override
		void returnToPool() {
			nextFree = freeSums;
			freeSums = this;
		}

		@Override
		void invalidate() {
			// Descends only from a node that holds a cached value, so a subtree never computed
			// through this node is left as it is.
			if (cachedValue != Integer.MIN_VALUE) {
				cachedValue = Integer.MIN_VALUE;
				expression.invalidate();
			}
		}

		@Override
		void dispose() {
			expression.release();
			expression = unknown;
		}

		Expression getExpression() {
			return expression;
		}

		@Override
		public String toString() {
			return expression.toString();
		}
	}

	public class UnknownValue extends Expression {
		private UnknownValue() {

		}

		@Override
		void returnToPool() {
			// no-op
		}

		@Override
		public Expression acquire() {
			return this;
		}

		@Override
		void invalidate() {
			// no-op
		}

		@Override
		void dispose() {
			// no-op
		}

		@Override
		int computeValue() {
			// A sum that still points at the placeholder throws here when its value is read.
			throw new IllegalStateException("Exact value not known");
		}

		@Override
		public String toString() {
			return "?";
		}
	}

	public class BinaryOperation extends Expression {
		protected BinaryOperation nextFree;
		Expression right;
		Expression left;
		char operator;

		private BinaryOperation(char operator, Expression left, Expression right) {
			init(operator, left, right);
		}

		void init(char operator, Expression left, Expression right) {
			this.operator = operator;
			this.left = left.acquire();
			this.right = right.acquire();
		}

		@Override
		public Expression acquire() {
			return retain();
		}

		public BinaryOperation retain() {
			refCount++;
			return this;
		}

		@Override
		int computeValue() {
			switch (operator) {
			case '*':
				return left.getValue() * right.getValue();
			case '/':
				// Integer division truncates toward zero, so 7 / 2 gives 3, and a zero divisor
				// throws ArithmeticException.
				return left.getValue() / right.getValue();
			case 'M':
				return Math.max(left.getValue(), right.getValue());
			case 'm':
				return Math.min(left.getValue(), right.getValue());
			case '+':
				return left.getValue() + right.getValue();
			case '-':
				return left.getValue() - right.getValue();
			}

			throw new IllegalArgumentException("Unknown operation: "
					+ operator);
		}

		@Override
		void returnToPool() {
			nextFree = freeOps;
			freeOps = this;
		}

		@Override
		void invalidate() {
			if (cachedValue != Integer.MIN_VALUE) {
				cachedValue = Integer.MIN_VALUE;

				left.invalidate();
				right.invalidate();
			}
		}

		@Override
		void dispose() {
			left.release();
			right.release();
			// Pointing both sides at the placeholder keeps a pooled node from holding children;
			// init sets them again on reuse.
			left = right = unknown;
		}

		@Override
		public String toString() {
			// Constants 3 and 4 added print as "( 3 + 4 )", and a max prints M as its operator.
			return "( " + left.toString() + " " + operator + " "
					+ right.toString() + " )";
		}
	}
}
